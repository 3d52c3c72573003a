package com.galnelia.ipeople;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galnelia.ipeople.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The host's part of a start: Robolectric has created MyApplication from the manifest; this asks the
 * package manager for the launcher activity, starts it and prints what its screen shows.
 * Run alone with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		TestSupport.settle();
		String screen = TestSupport.screen(activity);
		System.out.println("== " + cls.getSimpleName() + " ==\n" + screen);
		assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
		for (String db : new String[] { "people.db", "dic.db", "unit.db", "address.db" }) {
			assertTrue(db, new File(DBHelper.DB_DIR + db).length() > 0);
		}
		assertTrue(screen, screen.contains("iPeople V1.0") && screen.contains("系统责任区") && screen.contains("登录"));
	}
}
