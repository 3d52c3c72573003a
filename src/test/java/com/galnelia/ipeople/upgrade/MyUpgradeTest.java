/*
 * Drives the app's upgrade flow against a local UpgradeServer under Robolectric. Each test starts
 * the server on a free port with a versions directory. It then either opens the main screen with
 * the upgrade host and port preferences pointed at that server, or calls the UpgradeApp library
 * directly. Background answers are collected by polling: sleep briefly, then idle the main looper
 * so posted results run. The server field is shared with the @After method, so every test must
 * assign it.
 */
package com.galnelia.ipeople.upgrade;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.home.MyHomeFragment;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.upgrade.OnRequestListener;
import com.galnelia.upgrade.UpgradeApp;
import com.galnelia.upgrade.models.DetectVersionRet;
import com.galnelia.upgrade.models.DownloadInfo;
import com.galnelia.upgrade.models.LoginInfo;
import com.galnelia.upgrade.models.LoginRet;
import com.galnelia.upgrade.models.SoftwareBaseInfo;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.UpgradeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyUpgradeTest extends AppTest {

	/**
	 * Set by home() or directly by a test; stopServer() dereferences it after every test.
	 */
	private UpgradeServer server;

	@Before
	public void login() {
		// Granted before login so nothing checking READ_PHONE_STATE sees it denied during the
		// test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the stand-in on a free port and the main screen with the upgrade settings pointed at it. */
	private MyHomeFragment home(File versions) throws Exception {
		// Port 0 lets the server take any free port; getPort() then reports the real one for the
		// preferences and URLs.
		server = new UpgradeServer(0, versions);
		server.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		// Written after the activity is set up and settled, before any upgrade is triggered;
		// commit() stores the values synchronously.
		activity.getSharedPreferences(Settings.SP_SYSTEM, Context.MODE_PRIVATE).edit()
				.putString("editTextUpgradeIp", "127.0.0.1").putString("editTextUpgradePort", "" + server.getPort()).commit();
		// Takes the first fragment, which these tests use as the home tab after startup.
		return (MyHomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	private String upgradeFromMenu(MyHomeFragment home) throws Exception {
		// Only the title is set, so the item has no id; the positive button of the box it opens
		// starts the upgrade.
		home.onOptionsItemSelected(new RoboMenuItem().setTitle("升级"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitForAnswer();
	}

	/** Runs the main looper until the upgrade has shown a box or started an activity; gives the box's text. */
	private String waitForAnswer() throws Exception {
		// Remembered so a box shown before the upgrade is not taken as its answer.
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		// At most 100 rounds of 50 ms, about five seconds, before giving up with null.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
			// ProgressDialog is itself an AlertDialog, so the progress box shown while working is
			// skipped and only a later message box counts.
			if (box != before && !(box instanceof ProgressDialog)) {
				return shadowOf(box).getMessage().toString();
			}
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
				// A timeout also gives null, so callers that expect an activity check the started
				// intent themselves.
				return null;
			}
		}
		return null;
	}

	@Test
	public void upgradeDownloadsTheNewerVersionAndStartsTheInstaller() throws Exception {
		MyHomeFragment home = home(new File("stubs/server/standin/upgrade"));
		// Null here means the installer was started rather than a message box shown.
		assertEquals(null, upgradeFromMenu(home));

		File apk = new File(MyDevice.getExStoragePath() + "iPeople/upgrade/iPeople.apk");
		assertTrue(apk.isFile());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data must point at the file just downloaded.
		assertEquals(apk.getPath(), install.getData().getPath());
		// the login answer brought the company name, which the home tab shows at once
		TextView company = (TextView) home.getView().findViewById(R.id.textViewCompanyName);
		assertEquals("所属企业：" + UpgradeServer.COMPANY_NAME, company.getText().toString());
	}

	@Test
	public void upgradeWithoutNewerVersionSaysSo() throws Exception {
		// A versions directory with only a 1.0 folder; the upgrade must answer with its
		// already-latest message and start nothing.
		TemporaryFolder versions = new TemporaryFolder();
		versions.create();
		versions.newFolder("1.0");
		assertEquals("当前已是最新版本！", upgradeFromMenu(home(versions.getRoot())));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
	}

	@Test
	public void quietCheckFindsNewerVersionAndNextStartPromptsForIt() throws Exception {
		home(new File("stubs/server/standin/upgrade"));
		// With both flags false, the asserts below require no box or activity, no downloaded file,
		// and Settings' prompt flag set.
		MyHomeFragment.myUpgrade.upgrade(false, false);
		assertEquals(null, waitForAnswer());
		assertTrue(Settings.getIsPrompt());
		assertFalse(new File(MyDevice.getExStoragePath() + "iPeople/upgrade/iPeople.apk").exists());

		// A second MainActivity acts as the next app start; it must show the pending prompt and
		// clear the flag.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.settle();
		String prompts = "";
		// All shown dialogs are gathered, since the prompt need not be the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			prompts += shadowOf((AlertDialog) d).getMessage() + "\n";
		}
		assertTrue(prompts, prompts.contains("发现新版本V1.1，确定要升级软件吗？"));
		assertFalse(Settings.getIsPrompt());
	}

	/** The next answer the upgrade library hands its listener, an error as "error " and its text. */
	private static String next(List<String> answers) throws Exception {
		// Waits up to about five seconds for the listener to add something; if nothing came,
		// remove(0) throws IndexOutOfBoundsException and fails the test.
		for (int i = 0; i < 100 && answers.isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return answers.remove(0);
	}

	/** The upgrade library as a caller may use it: one SoftwareBaseInfo for login and detect, then a file the server lacks. */
	@Test
	public void oneInfoServesLoginAndDetectAndAMissingFileIsAnError() throws Exception {
		// Assigning the field lets stopServer() stop this server too.
		server = new UpgradeServer(0, new File("stubs/server/standin/upgrade"));
		server.start();
		final List<String> answers = new ArrayList<String>();
		UpgradeApp app = new UpgradeApp(RuntimeEnvironment.getApplication());
		app.setOnRequestListener(new OnRequestListener() {
			public void onStart(int reqType) {
			}
			public void onResponse(int reqType, String response) {
				answers.add(response);
			}
			public void onErrorResponse(int reqType, String error) {
				answers.add("error " + error);
			}
			public void onStop(int reqType) {
			}
		});
		SoftwareBaseInfo info = new SoftwareBaseInfo();
		info.softwareid = "iPeople";
		info.clientversioncode = "1.0";
		String url = "http://127.0.0.1:" + server.getPort() + "/upgrade/";
		app.upgradeLogin(url + "login", info);
		// The login answer carries LoginInfo as a nested JSON string, so it is parsed twice; its
		// sessionid is reused for detect and download.
		LoginInfo login = MyJson.fromJson(MyJson.fromJson(next(answers), LoginRet.class).LoginInfo, LoginInfo.class);
		// The same info object serves the detect request unchanged.
		app.upgradeDetect(url + "detect", login.sessionid, info);
		assertEquals("iPeople", MyJson.fromJson(next(answers), DetectVersionRet.class).upgradeinfo.softwareid);

		DownloadInfo missing = new DownloadInfo();
		// A path and name the versions directory lacks; the library must report it through
		// onErrorResponse with code 0.
		missing.serverPath = "1.1/";
		missing.serverFileName = missing.saveAsFileName = "missing.apk";
		missing.saveAsPath = MyDevice.getExStoragePath() + "iPeople/upgrade/";
		app.upgradeDownload(url + "download", login.sessionid, missing);
		assertEquals("error 升级文件下载失败！错误代码[0]", next(answers));
		// Releases the library instance once its answers are taken.
		app.release();
	}
}
