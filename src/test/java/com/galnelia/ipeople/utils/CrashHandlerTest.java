/*
 * Checks that CrashHandler is the default uncaught-exception handler after app start. It also
 * checks that an uncaught exception is logged under the IPeople tag and passed to whichever
 * handler was the default when init ran.
 */
package com.galnelia.ipeople.utils;

import com.galnelia.ipeople.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest extends AppTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// installed when the app starts
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		// a start where another handler was there before
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		// init runs after the fake handler is set, so that handler is the one captured and handed
		// on.
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("测试崩溃");
			}
		});
		crash.start();
		// join makes the crash and both handlers finish before the asserts.
		crash.join();
		// as it was at start (no handler before the app's)
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

		assertEquals("测试崩溃", handedOn.get(0).getMessage());
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IPeople")) {
			logged += item.msg;
		}
		assertTrue(logged, logged.contains("IllegalStateException: 测试崩溃"));
	}
}
