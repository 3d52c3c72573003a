/*
 * Static helpers that ask the package manager about other apps: a package's version code, whether
 * a package is installed, and whether any activity answers an intent action.
 */
package com.galnelia.ipeople.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AppUtil {

	/**
	 * 获取指定包名应用程序的版本号
	 * @param context
	 * @param packagename
	 * @return 不存在返回1，存在返回versionCode
	 */
	public static int getAppVersionCode(Context context, String packagename) {
		// A missing package keeps this default of 1, so an absent app reads the same as one whose
		// versionCode is 1.
		int versionCode = 1;

		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}

		return versionCode;
	}

	public static boolean isAppInstalled(Context context, String packagename) {
		boolean isAppExist = false;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packagename, 0);
			if (packageInfo != null) {
				isAppExist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isAppExist;
	}

	public static boolean isIntentApp(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(
				new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
		// An action that no installed activity handles with the default category gives an empty
		// list and false.
		return list.size() > 0;
	}
}
