package com.galnelia.utils;

/**
 * 功能: 字符串相关操作
 */
public class MyText 
{
	/**
	 * 功能:获取分隔符左边的字符串 (第一个分隔符之前), 如 "1 男" 得 "1"
	 * @param s -- 字符串
	 * @param sep -- 分隔符
	 * @return 左边字符串, 无分隔符时返回整个字符串, s 为 null 时返回 ""
	 */
	public static String getLeftStr(final String s, final String sep)
	{
		if (s == null) return "";
		final int index = s.indexOf(sep);
		return index < 0 ? s : s.substring(0, index);
	}

	/**
	 * 功能:获取分隔符右边的字符串 (第一个分隔符之后), 如 "A12 李 明" 得 "李 明"
	 * @param s -- 字符串
	 * @param sep -- 分隔符
	 * @return 右边字符串, 无分隔符或 s 为 null 时返回 ""
	 */
	public static String getRightStr(final String s, final String sep)
	{
		if (s == null) return "";
		final int index = s.indexOf(sep);
		return index < 0 ? "" : s.substring(index + sep.length());
	}
}
