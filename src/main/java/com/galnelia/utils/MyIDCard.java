package com.galnelia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 功能: 居民身份证号码 (18位, GB 11643-1999) 校验与解析
 */
public class MyIDCard 
{
	/**
	 * 校验级别  HIG -- 18位号码, 校验码与出生日期均须正确
	 */
	public enum CheckLevel
	{
		HIG
	}

	/**
	 * 解析结果
	 */
	public static class ParseResult
	{
		public String sex;      //性别 1--男 2--女
		public String birthday; //出生日期 yyyyMMdd
	}

	//前17位加权因子
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	//校验码 (加权和模11为下标)
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 功能:校验身份证号码 (17位数字 + 校验码, 校验码 ISO 7064 MOD 11-2, 出生日期有效且不晚于今天)
	 * @param id -- 身份证号码 (末位 x 大小写均可)
	 * @param level -- 校验级别
	 * @return true -- 正确	false -- 错误
	 */
	public static boolean check(final String id, final CheckLevel level)
	{
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
		{
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return false;

		final String birthday = id.substring(6, 14);
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		format.setLenient(false);
		try 
		{
			format.parse(birthday);
		} catch (ParseException e) 
		{
			return false;
		}
		return birthday.compareTo(MyDateTime.getNowShort(false)) <= 0;
	}

	/**
	 * 功能:解析身份证号码 (须先通过 check)
	 * @param id -- 身份证号码
	 * @return 性别 (第17位奇数为男 "1", 偶数为女 "2") 与出生日期 (yyyyMMdd)
	 */
	public static ParseResult parser(final String id)
	{
		final ParseResult result = new ParseResult();
		result.sex = ((id.charAt(16) - '0') % 2 == 1) ? "1" : "2";
		result.birthday = id.substring(6, 14);
		return result;
	}
}
