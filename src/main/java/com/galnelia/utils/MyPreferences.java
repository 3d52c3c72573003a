package com.galnelia.utils;

import android.content.Context;

import java.io.File;

/**
 * 功能: SharedPreferences 相关操作
 */
public class MyPreferences 
{
	/**
	 * 功能:判断配置文件是否存在 (数据目录下 shared_prefs/<prefsName>.xml)
	 * @param context -- 上下文
	 * @param prefsName -- 配置文件名
	 * @return true -- 存在	false -- 不存在
	 */
	public static boolean isExist(final Context context, final String prefsName)
	{
		final String dataDir = context.getApplicationInfo().dataDir;
		return new File(dataDir, "shared_prefs" + File.separator + prefsName + ".xml").exists();
	}
}
