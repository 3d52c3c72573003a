/*
 * Sends info messages to MyConsoleLog unchanged, and exceptions as their message text only.
 */
package com.galnelia.ipeople.utils;

import com.galnelia.utils.MyConsoleLog;
import com.galnelia.utils.MyLog;

public class MyAppLog extends MyLog {
	public static void info(String msg) {
		MyConsoleLog.i(msg);
	}

	public static void exception(Exception x) {
		MyConsoleLog.e(x.getMessage());
	}
}
