package com.galnelia.utils;

import android.os.Environment;

/**
 * 功能: 设备相关操作
 */
public class MyDevice 
{
	/**
	 * 功能:获取外部存储卡路径
	 * @return 路径, 以 "/" 结尾
	 */
	public static String getExStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 功能:判断外部存储卡是否存在 (已挂载)
	 * @return true -- 存在	false -- 不存在
	 */
	public static boolean isExistExStorage()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
