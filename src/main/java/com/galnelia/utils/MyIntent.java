package com.galnelia.utils;

import android.content.Intent;
import android.provider.Settings;

/**
 * 功能: 系统 Intent
 */
public class MyIntent 
{
	/**
	 * 功能:获取系统日期时间设置的 Intent
	 * @return Intent
	 */
	public static Intent actionDateSettings()
	{
		return new Intent(Settings.ACTION_DATE_SETTINGS);
	}
}
