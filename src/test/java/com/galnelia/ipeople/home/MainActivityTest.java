/*
 * Drives MainActivity with the recorder logged in. It covers the tab labels and pager, the home
 * tab's user, device, company and pending counts, the device code without the phone-state
 * permission, and exit from the home tab's menu. The @Before step grants the permission and logs
 * in. Every test builds through start(), which settles the app's threads so posted counts and
 * dialogs exist before any assertion.
 */
package com.galnelia.ipeople.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.login.LoginActivity;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	@Before
	public void login() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
	}

	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		return activity;
	}

	/**
	 * Tab selection is judged by label colour: the selected tab's text is R.color.blue and the
	 * rest are R.color.hint_text.
	 */
	private int color(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchByTapAndSwipe() throws Exception {
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		int blue = activity.getResources().getColor(R.color.blue);
		int grey = activity.getResources().getColor(R.color.hint_text);
		assertEquals(blue, color(activity, R.id.textViewTabHome));

		// Tapping the people label must move the pager to page 1, swap the two colours and start
		// an animation on the indicator image.
		activity.findViewById(R.id.textViewTabPeople).performClick();
		TestSupport.settle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(blue, color(activity, R.id.textViewTabPeople));
		assertEquals(grey, color(activity, R.id.textViewTabHome));
		assertNotNull(activity.findViewById(R.id.imageViewIndicator).getAnimation());

		// Setting the pager directly, as a swipe would, must also recolour the labels; page 3 is
		// the unit tab and page 2 the worker tab.
		pager.setCurrentItem(3);
		TestSupport.settle();
		assertEquals(blue, color(activity, R.id.textViewTabUnit));
		assertEquals(grey, color(activity, R.id.textViewTabPeople));
		activity.findViewById(R.id.textViewTabWorker).performClick();
		TestSupport.settle();
		assertEquals(2, pager.getCurrentItem());
	}

	/**
	 * Writes rows straight into the bundled databases: P1, P2 (type 1) and W1 (type 2) by user 00,
	 * P3 (type 1) by user 0, and one unit by user 00.
	 */
	private void addRecords() throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<PeopleBaseInfo, String> people = db.getDao(PeopleBaseInfo.class);
		String[][] rows = { { "P1", "1", "00" }, { "P2", "1", "00" }, { "W1", "2", "00" }, { "P3", "1", "0" } };
		for (String[] row : rows) {
			PeopleBaseInfo p = new PeopleBaseInfo();
			p.id = row[0];
			p.type = row[1];
			p.inputUserId = row[2];
			people.create(p);
		}
		db.close();
		db = new DBHelper(DBHelper.DB_UNIT);
		Dao<UnitInfo, String> units = db.getDao(UnitInfo.class);
		UnitInfo unit = new UnitInfo();
		unit.id = "U1";
		unit.inputUserId = "00";
		units.create(unit);
		db.close();
	}

	@Test
	public void homeShowsUserDeviceCompanyAndPendingCounts() throws Exception {
		addRecords();
		MainActivity activity = start();
		String screen = TestSupport.screen(activity);

		assertTrue(screen, screen.contains("当前用户：采集员\n"));
		assertTrue(screen, screen.contains("所属机构：系统责任区\n"));
		assertTrue(screen, screen.contains("设备编码：" + MyDeviceUtils.getDeviceId(activity) + "\n"));
		assertTrue(screen, screen.contains("企业编码：未激活\n") && screen.contains("所属企业：未激活\n"));
		// Counts follow the input user. P1 and P2 give 2 and W1 gives 1. P3 belongs to user 0 and
		// is not counted. The single unit gives 1.
		assertEquals("2", ((TextView) activity.findViewById(R.id.textViewPeopleCount)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.textViewWorkerCount)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.textViewUnitCount)).getText().toString());
		// the device is not activated yet: the home tab asks for it
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(box).getMessage().toString().contains("重新激活设备"));
	}

	@Test
	public void homeShowsADeviceCodeWithoutThePhoneStatePermission() throws Exception {
		// With the telephony shadow refusing phone-state reads, the home tab must still show a
		// device code. The regex requires exactly 16 lowercase hex digits followed by a newline.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		String screen = TestSupport.screen(start());
		assertTrue(screen, screen.matches("(?s).*设备编码：[0-9a-f]{16}\n.*"));
	}

	@Test
	public void exitLogsOutAndNextStartAsksForLogin() throws Exception {
		MainActivity activity = start();
		MyHomeFragment home = (MyHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// The menu item overrides getTitle, so the home fragment sees 退出 as its title.
		home.onOptionsItemSelected(new RoboMenuItem() {
			@Override
			public CharSequence getTitle() {
				return "退出";
			}
		});
		// Choosing exit raises a confirmation dialog. Its positive button is clicked inside
		// callsExit, which turns the System.exit into a returned true.
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.callsExit(new Runnable() {
			public void run() {
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}));
		// The logout is stored before the exit. So a LoginActivity built afterwards stays open and
		// shows its login button, rather than forwarding to the main screen as it does for a
		// stored login.
		assertFalse(Settings.isLogin());
		assertTrue(activity.isFinishing());

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(next.isFinishing());
		assertNotNull(next.findViewById(R.id.buttonLogin));
	}
}
