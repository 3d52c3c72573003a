package com.galnelia.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能: 资源相关操作
 */
public class MyResources 
{
	/**
	 * 功能:复制 assets 中的文件到指定目录 (目录不存在时创建)
	 * @param context -- 上下文
	 * @param assetName -- assets 中的文件名
	 * @param destDir -- 目标目录 (以 "/" 结尾), 目标文件为 destDir+assetName
	 * @throws IOException
	 */
	public static void copyAssets(final Context context, final String assetName,
			                      final String destDir) throws IOException
	{
		MyFile.createDirectory(destDir);
		InputStream in = null;
		OutputStream out = null;
		try 
		{
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(destDir + assetName);
			final byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally 
		{
			if (out != null) out.close();
			if (in != null) in.close();
		}
	}

	/**
	 * 功能:获取字符串资源
	 * @param context -- 上下文
	 * @param resId -- 字符串资源 Id
	 * @return 字符串
	 */
	public static String getStrings(final Context context, final int resId)
	{
		return context.getResources().getString(resId);
	}
}
