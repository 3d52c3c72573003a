package com.galnelia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能: 网络相关操作
 */
public class MyNet 
{
	/**
	 * 功能:检查网络连接 (依据系统当前活动网络)
	 * @param context -- 上下文
	 * @return 0 -- 已连接	-1 -- 未连接
	 * @throws InterruptedException
	 */
	public static int connect(final Context context) throws InterruptedException
	{
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (info != null && info.isConnected()) ? 0 : -1;
	}

	/**
	 * 功能:判断当前活动网络是否为 WiFi
	 * @param context -- 上下文
	 * @return true -- WiFi	false -- 其它或无网络
	 */
	public static boolean isWiFi(final Context context)
	{
		final NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(final Context context)
	{
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
