/*
 * Process-wide uncaught-exception hook: the single instance logs the stack trace, then passes the
 * exception on to the handler installed before it.
 */
package com.galnelia.ipeople.utils;

import android.content.Context;

/**
 * 未捕获异常处理：记录异常后交给原来的处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Installed once: a second init must not make this handler its own successor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// Saved before replacement so crashes still reach the earlier handler; if there was
			// none, the exception is only logged.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyAppLog.error(android.util.Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
