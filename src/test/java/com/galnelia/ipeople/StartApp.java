package com.galnelia.ipeople;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The host's part of a start: Robolectric has created MyApplication from the manifest; this asks the
 * package manager for the launcher activity, starts it and prints what its screen shows.
 * Run alone with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		settle();
		String screen = screen(activity);
		System.out.println("== " + cls.getSimpleName() + " ==\n" + screen);
		assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertTrue(screen, screen.contains("iPeople V1.0") && screen.contains("系统责任区") && screen.contains("登录"));
	}

	/** Lets the app's worker threads finish and runs what they posted to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
		}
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
