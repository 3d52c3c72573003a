/*
 * Shows toasts in four styles: bl and bs at the default position, long and short; cl and cs
 * centred on screen, long and short.
 */
package com.galnelia.ipeople.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyHoloToast {
	public static void bl(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void bs(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void cl(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Gravity.CENTER with zero offsets puts the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void cs(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
