/*
 * Tests SettingsActivity's preference screen against the static Settings accessors. The first test
 * types five values through each EditTextPreference's own dialog and checks that Settings then
 * returns each of them. The second test checks that the OCR category is absent with the default
 * company info. It then stores an OCR serial and phone and registers an app for the OCR action,
 * and checks that clicking the entry starts that action with both values as extras. start builds a
 * fresh screen each time, and enter drives one preference dialog through to OK.
 */
package com.galnelia.ipeople.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.models.CompanyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PreferenceScreenTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so the preferences are inflated and findPreference
	 * can reach them.
	 */
	private SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Taps the preference, types the value into its dialog and presses OK. */
	private void enter(SettingsActivity activity, String key, String value) {
		EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
		// Clicking with the screen as parent opens the preference's edit dialog, which
		// ShadowDialog.getLatestDialog then returns.
		preference.performClick(activity.getPreferenceScreen());
		preference.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the OK click posted, so the value is in place
		// before Settings is read.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void valuesEnteredOnTheScreenAreTheOnesSettingsReturns() {
		// Company info is read before the screen is built, and the screen is then expected to show
		// upgrade.example as the upgrade address.
		Settings.getCompanyInfo();
		SettingsActivity activity = start();
		assertEquals("upgrade.example", ((EditTextPreference) activity.findPreference("editTextUpgradeIp")).getText());

		// Each value goes through the dialog rather than straight into Settings, so the check
		// covers the path a user takes.
		enter(activity, "editTextServerIp", "192.0.2.1");
		enter(activity, "editTextServerPort", "8081");
		enter(activity, "editTextSoftwareId", "SW-1");
		enter(activity, "editTextUpgradeIp", "192.0.2.2");
		enter(activity, "editTextUpgradePort", "8282");

		assertEquals("192.0.2.1", Settings.getServerIp());
		assertEquals("8081", Settings.getServerPort());
		assertEquals("SW-1", Settings.getSoftwareId());
		assertEquals("192.0.2.2", Settings.getUpgradeIp());
		assertEquals("8282", Settings.getUpgradePort());
	}

	@Test
	public void ocrEntryStartsTheOcrAppWithSnAndPhoneAndIsHiddenWithoutIt() {
		// With the default company info and no app registered for the OCR action, the screen has
		// no OCR category.
		assertNull(start().findPreference("preference_category_ocr"));

		CompanyInfo company = Settings.getCompanyInfo();
		company.ocrSN = "SN-42";
		company.ocrTel = "13000000000";
		// The serial and phone are stored before a new screen is built, because that screen reads
		// them when it starts.
		Settings.setCompanyInfo(company);
		ResolveInfo ocr = new ResolveInfo();
		ocr.activityInfo = new ActivityInfo();
		ocr.activityInfo.packageName = "com.hdty.ci";
		ocr.activityInfo.name = "com.hdty.ci.MainActivity";
		// Registering a ResolveInfo for the action lets Robolectric's package manager resolve the
		// OCR intent, so the entry has an app to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.hdty.action.CI.activity"), ocr);
		SettingsActivity activity = start();
		activity.findPreference("preference_ocr").performClick(activity.getPreferenceScreen());

		// getNextStartedActivity pops the intent that the click asked Robolectric to start.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.hdty.action.CI.activity", started.getAction());
		assertEquals("SN-42", started.getStringExtra("sn"));
		assertEquals("13000000000", started.getStringExtra("phone"));
	}
}
