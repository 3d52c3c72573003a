package com.galnelia.utils;

import android.util.Log;

/**
 * 功能: 控制台日志输出
 */
public class MyConsoleLog 
{
	private static final String TAG = "IPeople";

	/**
	 * 功能:输出一般信息
	 * @param msg -- 信息 (可以为 null)
	 */
	public static void i(final String msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * 功能:输出错误信息
	 * @param msg -- 信息 (可以为 null)
	 */
	public static void e(final String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
