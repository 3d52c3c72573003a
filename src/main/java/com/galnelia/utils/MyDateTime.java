package com.galnelia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能: 日期时间 (字符串) 相关操作
 * 短格式 (存储): yyyyMMdd / yyyyMMddHHmmss
 * 长格式 (显示): yyyy-MM-dd / yyyy-MM-dd HH:mm:ss
 */
public class MyDateTime 
{
	private static final String SHORT_DATE = "yyyyMMdd";
	private static final String SHORT_TIME = "yyyyMMddHHmmss";
	private static final String LONG_DATE  = "yyyy-MM-dd";
	private static final String LONG_TIME  = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 功能:获取当前日期 (短格式)
	 * @param withTime -- true 含时间 yyyyMMddHHmmss  false 仅日期 yyyyMMdd
	 * @return 日期字符串
	 */
	public static String getNowShort(final boolean withTime)
	{
		return new SimpleDateFormat(withTime ? SHORT_TIME : SHORT_DATE, Locale.ENGLISH).format(new Date());
	}

	/**
	 * 功能:获取当前日期 (长格式)
	 * @param withTime -- true 含时间 yyyy-MM-dd HH:mm:ss  false 仅日期 yyyy-MM-dd
	 * @return 日期字符串
	 */
	public static String getNowLong(final boolean withTime)
	{
		return new SimpleDateFormat(withTime ? LONG_TIME : LONG_DATE, Locale.ENGLISH).format(new Date());
	}

	/**
	 * 功能:短格式转换为长格式, 如 20240315 得 2024-03-15, 20240315083000 得 2024-03-15 08:30:00
	 * @param date -- 短格式日期
	 * @return 长格式日期, 不是短格式 (含 null 与 "") 时原样返回
	 */
	public static String toLong(final String date)
	{
		final String pattern = getPattern(date);
		if (SHORT_DATE.equals(pattern))
		{
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		if (SHORT_TIME.equals(pattern))
		{
			return toLong(date.substring(0, 8)) + " " + date.substring(8, 10) + ":"
					+ date.substring(10, 12) + ":" + date.substring(12, 14);
		}
		return date;
	}

	/**
	 * 功能:长格式转换为短格式, 如 2024-03-15 得 20240315
	 * @param date -- 长格式日期
	 * @return 短格式日期, 不是长格式 (含 null 与 "") 时原样返回
	 */
	public static String toShort(final String date)
	{
		final String pattern = getPattern(date);
		if (LONG_DATE.equals(pattern) || LONG_TIME.equals(pattern))
		{
			return date.replace("-", "").replace(" ", "").replace(":", "");
		}
		return date;
	}

	/**
	 * 功能:日期加减年数 (结果格式与原日期相同, 2月29日遇非闰年为2月28日)
	 * @param date -- 日期 (短格式或长格式)
	 * @param years -- 年数 (可为负数)
	 * @return 日期, 格式不能识别时原样返回
	 */
	public static String addYears(final String date, final int years)
	{
		final String pattern = getPattern(date);
		if (pattern == null) return date;
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		try 
		{
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			calendar.add(Calendar.YEAR, years);
			return format.format(calendar.getTime());
		} catch (ParseException e) 
		{
			return date;
		}
	}

	/**
	 * 功能:比较两个日期 (先统一为短格式再按字符比较; null 按 "" 处理)
	 * @param a -- 日期
	 * @param b -- 日期
	 * @return 1 -- a 晚于 b	0 -- 相同	-1 -- a 早于 b
	 */
	public static int compare(final String a, final String b)
	{
		final String x = (a == null) ? "" : toShort(a);
		final String y = (b == null) ? "" : toShort(b);
		return Integer.signum(x.compareTo(y));
	}

	//识别日期格式, 不能识别时返回 null
	private static String getPattern(final String date)
	{
		if (date == null) return null;
		if (date.matches("\\d{8}")) return SHORT_DATE;
		if (date.matches("\\d{14}")) return SHORT_TIME;
		if (date.matches("\\d{4}-\\d{2}-\\d{2}")) return LONG_DATE;
		if (date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return LONG_TIME;
		return null;
	}
}
