/*
 * Shows alert dialogs that cannot be cancelled. The info overloads have one button and the title
 * 提示; the confirm overloads have two or three buttons and the title 确认. Shorter overloads fill in
 * default button texts or a null listener and delegate to the full forms.
 */
package com.galnelia.ipeople.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyHoloMsgBox {

	public static void info(Context context, String message, String btnText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(btnText, listener);
		// Back and outside taps do not close the dialog, so a button is the only way out; a null
		// listener just dismisses it.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	public static void info(Context context, String message,
			DialogInterface.OnClickListener listener) {
		info(context, message, "我知道了", listener);
	}

	public static void info(Context context, String message, String btnText) {
		info(context, message, btnText, null);
	}

	public static void info(Context context, String message) {
		info(context, message, "我知道了", null);
	}

	/**
	 * 两个按钮的对话框
	 */
	public static void confirm(Context context, String message,
			String leftBtnText, String rightBtnText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle("确认");
		alertDlg.setMessage(message);

		// The right text goes on the positive button and the left on the neutral one; the shared
		// listener tells them apart by its which argument, BUTTON_POSITIVE or BUTTON_NEUTRAL.
		alertDlg.setPositiveButton(rightBtnText, listener);
		alertDlg.setNeutralButton(leftBtnText, listener);
		alertDlg.setCancelable(false);
		alertDlg.show();
	}

	public static void confirm(Context context, String message,
			String leftBtnText, String middleBtnText, String rightBtnText,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setTitle("确认");
		alertDlg.setMessage(message);
		// The three buttons map left, middle and right to negative, neutral and positive.
		alertDlg.setNegativeButton(leftBtnText, listener);
		alertDlg.setNeutralButton(middleBtnText, listener);
		alertDlg.setPositiveButton(rightBtnText, listener);
		alertDlg.setCancelable(false);
		alertDlg.show();
	}

	/**
	 * 默认按钮为（取消、确定）
	 * 
	 * @param message
	 *            消息文本
	 * @param listener
	 *            按钮点击回调，对话框无法取消
	 */
	public static void confirm(Context context, String message,
			DialogInterface.OnClickListener listener) {
		confirm(context, message, "取消", "确定", listener);
	}
}
