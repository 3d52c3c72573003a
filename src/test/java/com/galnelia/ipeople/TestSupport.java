package com.galnelia.ipeople;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: the login a user makes, waiting for the app's threads, the screen's texts. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Logs in as the bundled user '00' (采集员, who may add records), as LoginActivity stores it. */
	public static void loginAsRecorder() {
		LoginInfo info = new LoginInfo();
		info.org.id = "0";
		info.org.name = "系统责任区";
		info.user.id = "00";
		info.user.type = "1";
		info.user.userId = "test";
		info.user.name = "采集员";
		info.user.password = "123456";
		Settings.setLoginInfo(info);
	}

	/**
	 * Runs an action (and what it posts to the main thread) that ends the process with System.exit,
	 * as the app's exits do; the exit is
	 * stopped and reported as a SecurityException, so the test can look at what came before it.
	 * Returns whether System.exit was called.
	 */
	public static boolean callsExit(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			ShadowLooper.idleMainLooper();
			return false;
		} catch (SecurityException e) {
			return e.getMessage().startsWith("exit");
		} finally {
			System.setSecurityManager(previous);
		}
	}

	/**
	 * Lets the app's worker threads finish and runs what they posted to the main thread, again while
	 * that starts new ones.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			boolean busy = joinAppThreads();
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			if (!busy && i >= 2) {
				break;
			}
		}
	}

	/** Waits for the app's own threads (com.galnelia.*); returns whether one was running. */
	public static boolean joinAppThreads() throws InterruptedException {
		boolean busy = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.galnelia.") && t.isAlive()) {
				busy = true;
				t.join(5000);
			}
		}
		return busy;
	}

	/** Runs one statement on the named database, as a test's setup. */
	public static void sql(String db, String statement) throws Exception {
		DBHelper helper = new DBHelper(db);
		helper.getWritableDatabase().execSQL(statement);
		helper.close();
	}

	/** The text of a TextView or EditText of the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types a text into a field of the screen. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The visible texts of an activity's window (action bar included), one per line. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
