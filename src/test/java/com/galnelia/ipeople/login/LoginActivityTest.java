/*
 * Tests LoginActivity against the bundled people.db. It covers password checks and the hand-off to
 * MainActivity, a stored login skipping the form, and cancel and back ending the process. It also
 * checks that an org left by an earlier activation is removed or kept depending on whether the
 * stored company has an id. Helpers reach people.db through DBHelper's ORMLite DAOs and close the
 * helper after each use.
 */
package com.galnelia.ipeople.login;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

	/**
	 * Settling after setup lets the spinners fill before a test counts them.
	 */
	private LoginActivity start() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.settle();
		return activity;
	}

	/**
	 * Returns the latest toast of the run, which is the feedback of this click when it shows one.
	 * The success case ignores it and checks the started activity instead.
	 */
	private String loginWith(LoginActivity activity, String password) throws Exception {
		((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
		((Button) activity.findViewById(R.id.buttonLogin)).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordIsCheckedThenMainScreenOpens() throws Exception {
		LoginActivity activity = start();
		Spinner users = (Spinner) activity.findViewById(R.id.spinnerUser);
		// Org 0 offers two users; index 1 is the recorder whose login loginAsRecorder stores.
		assertEquals(2, users.getCount());
		users.setSelection(1);
		TestSupport.settle();
		assertEquals("采集员", ((UserInfo) users.getSelectedItem()).name);

		// A single space counts as no password. admin is the wrong password for this user and must
		// leave Settings logged out.
		assertEquals("请输入密码!", loginWith(activity, " "));
		assertEquals("用户名或密码不正确!", loginWith(activity, "admin"));
		assertFalse(Settings.isLogin());
		loginWith(activity, "123456");

		assertTrue(Settings.isLogin());
		assertEquals("00", Settings.getUserKey());
		assertEquals("0", Settings.getLoginInfo().org.id);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loggedInUserGoesStraightToMainScreen() throws Exception {
		TestSupport.loginAsRecorder();
		// Only create() runs. A stored login already forwards to MainActivity and finishes the
		// screen at that stage.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAndBackLeave() throws Exception {
		final LoginActivity activity = start();
		// The cancel button and a back key-up each end the process through System.exit, which
		// callsExit catches, and each finishes its activity.
		assertTrue(TestSupport.callsExit(new Runnable() {
			public void run() {
				activity.findViewById(R.id.buttonCancel).performClick();
			}
		}));
		assertTrue(activity.isFinishing());

		final LoginActivity other = start();
		assertTrue(TestSupport.callsExit(new Runnable() {
			public void run() {
				other.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}));
		assertTrue(other.isFinishing());
	}

	/** Adds an org '9' with a user '99' to people.db, as an earlier activation leaves them. */
	private void addOldOrgAndUser() throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<OrgInfo, String> orgs = db.getDao(OrgInfo.class);
		orgs.create(new OrgInfo("9", "旧责任区"));
		Dao<UserInfo, String> users = db.getDao(UserInfo.class);
		UserInfo user = new UserInfo();
		user.id = "99";
		user.userId = "old";
		user.name = "旧用户";
		user.orgId = "9";
		users.create(user);
		db.close();
	}

	/**
	 * Reads the table itself, so the tests can check the stored orgs apart from what the spinner
	 * shows.
	 */
	private List<OrgInfo> orgsInDb() throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<OrgInfo, String> orgs = db.getDao(OrgInfo.class);
		List<OrgInfo> list = orgs.queryForAll();
		db.close();
		return list;
	}

	@Test
	public void deviceNotActivatedKeepsOnlyReservedOrgAndUsers() throws Exception {
		addOldOrgAndUser();
		LoginActivity activity = start();

		// Without a company id, people.db ends with one org and two users, so org 9 and user 99
		// added above do not survive the start.
		assertEquals(1, orgsInDb().size());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerOrg)).getCount());
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<UserInfo, String> users = db.getDao(UserInfo.class);
		assertEquals(2, users.queryForAll().size());
		db.close();
	}

	@Test
	public void activatedDeviceKeepsItsOrgs() throws Exception {
		addOldOrgAndUser();
		// Any company id marks the device as activated, and org 9 then stays in both the table and
		// the org spinner.
		CompanyInfo company = Settings.getCompanyInfo();
		company.companyId = "C001";
		Settings.setCompanyInfo(company);
		LoginActivity activity = start();

		assertEquals(2, orgsInDb().size());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerOrg)).getCount());
	}
}
