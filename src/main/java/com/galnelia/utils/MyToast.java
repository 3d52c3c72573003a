package com.galnelia.utils;

import android.content.Context;

import com.galnelia.ipeople.utils.MyHoloToast;

/**
 * 功能: Toast 提示
 */
public class MyToast 
{
	/**
	 * 功能:屏幕居中显示短时提示
	 * @param context -- 上下文
	 * @param msg -- 提示信息
	 */
	public static void cs(final Context context, final String msg)
	{
		MyHoloToast.cs(context, msg);
	}
}
