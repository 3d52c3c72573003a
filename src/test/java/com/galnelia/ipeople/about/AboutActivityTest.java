/*
 * Checks that the home tab's menu item titled 关于 starts AboutActivity. It then builds that
 * activity from the captured intent and checks that its screen shows the 关于 title and the line
 * iPeople V1.0.
 */
package com.galnelia.ipeople.about;

import android.Manifest;
import android.content.Intent;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.home.MyHomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

	@Test
	public void aboutFromTheMenuShowsNameAndVersion() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
		// The first fragment of the main screen is used as the home tab. It gets a menu item with
		// only a title set, with no menu inflated.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MyHomeFragment) main.getSupportFragmentManager().getFragments().get(0))
				.onOptionsItemSelected(new RoboMenuItem().setTitle("关于"));
		// The started activity is only recorded by the shadow, not run, so the same intent is used
		// here to build AboutActivity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

		String screen = TestSupport.screen(Robolectric.buildActivity(AboutActivity.class, intent).setup().get());
		assertTrue(screen, screen.contains("关于\n") && screen.contains("iPeople V1.0\n"));
	}
}
