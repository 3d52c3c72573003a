package com.galnelia.utils;

import java.util.Calendar;

/**
 * 功能: 数据转换
 */
public class MyConvertor 
{
	/**
	 * 功能:当前时间转换为整数 (时分 HHmm, 如 15:30 为 1530, 范围 0-2359)
	 * @return 整数
	 */
	public static int nowTimeToInt()
	{
		final Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
	}
}
