package com.galnelia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.ipeople.utils.MyHoloMsgBox;

/**
 * 功能: 消息对话框
 */
public class MyMsgBox 
{
	/**
	 * 功能:提示对话框 (一个 "确定" 按钮)
	 * @param context -- 上下文
	 * @param msg -- 提示信息
	 */
	public static void info(final Context context, final String msg)
	{
		MyHoloMsgBox.info(context, msg, "确定");
	}

	/**
	 * 功能:确认对话框 (两个按钮, 不可取消)
	 * @param context -- 上下文
	 * @param msg -- 提示信息
	 * @param leftText -- 左按钮文本 (DialogInterface.BUTTON_NEGATIVE)
	 * @param rightText -- 右按钮文本 (DialogInterface.BUTTON_POSITIVE)
	 * @param listener -- 按钮点击回调
	 */
	public static void confirm(final Context context, final String msg,
			                   final String leftText, final String rightText,
			                   final DialogInterface.OnClickListener listener)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("确认");
		builder.setMessage(msg);
		builder.setNegativeButton(leftText, listener);
		builder.setPositiveButton(rightText, listener);
		builder.setCancelable(false);
		builder.show();
	}
}
