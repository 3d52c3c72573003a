package com.galnelia.utils;

import android.util.Log;

/**
 * 功能: 日志记录 (可被继承)
 */
public class MyLog 
{
	private static final String TAG = "IPeople";

	/**
	 * 功能:记录异常
	 * @param e -- 异常
	 */
	public static void exception(final Exception e)
	{
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 功能:记录错误信息
	 * @param msg -- 错误信息
	 */
	public static void error(final String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
