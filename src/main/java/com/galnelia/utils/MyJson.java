package com.galnelia.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 功能: JSON 转换 (Gson)
 */
public class MyJson 
{
	private static final Gson GSON = new Gson();

	/**
	 * 功能:JSON 字符串转换为对象
	 * @param json -- JSON 字符串
	 * @param classOfT -- 对象类型
	 * @return 对象, json 为 null 或格式错误时返回 null
	 */
	public static <T> T fromJson(final String json, final Class<T> classOfT)
	{
		try {
			return GSON.fromJson(json, classOfT);
		} catch (JsonParseException e) 
		{
			MyLog.exception(e);
			return null;
		}
	}

	/**
	 * 功能:JSON 字符串转换为对象 (泛型类型, 如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType())
	 * @param json -- JSON 字符串
	 * @param typeOfT -- 对象类型
	 * @return 对象, json 为 null 或格式错误时返回 null
	 */
	public static <T> T fromJson(final String json, final Type typeOfT)
	{
		try {
			return GSON.fromJson(json, typeOfT);
		} catch (JsonParseException e) 
		{
			MyLog.exception(e);
			return null;
		}
	}

	/**
	 * 功能:对象转换为 JSON 字符串
	 * @param src -- 对象 (null 转换为 "null")
	 * @return JSON 字符串
	 */
	public static String toJson(final Object src)
	{
		return GSON.toJson(src);
	}
}
