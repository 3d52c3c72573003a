package com.galnelia.ipeople.net;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.EditTextPreference;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.settings.SettingsActivity;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyDeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.IPeopleService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the jobs that go through WebSev: the IPeopleService stand-in runs in-process
 * on a loopback port with the shipped address list and, under this device's id, the shipped example
 * registry entry; the app reaches it once its server settings point at it.
 */
public abstract class StandInTest extends AppTest {
	private static final Path SHIPPED = Paths.get("stubs/server/standin/ipeople");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected IPeopleService service;
	/** This device's entry in the stand-in's registry. */
	protected Path registryEntry;
	/** Where the stand-in keeps what was uploaded: people/, worker/, unit/. */
	protected Path uploads;

	@Before
	public void startStandIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Path data = folder.newFolder("data").toPath();
		Files.createDirectories(data.resolve("registry"));
		Files.copy(SHIPPED.resolve("address.json"), data.resolve("address.json"));
		registryEntry = data.resolve("registry/" + MyDeviceUtils.getDeviceId(app) + ".json");
		Files.copy(SHIPPED.resolve("registry/0123456789abcdef.json"), registryEntry);
		uploads = folder.getRoot().toPath().resolve("uploads");
		service = new IPeopleService(0, data, uploads);
		service.start();
	}

	@After
	public void stopStandIn() {
		service.stop();
	}

	/** Opens 系统设置 › 设置 and enters the stand-in's address and port, as a user does. */
	protected SettingsActivity pointSettingsAt(int port) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditTextPreference) settings.findPreference("editTextServerIp")).setText("127.0.0.1");
		((EditTextPreference) settings.findPreference("editTextServerPort")).setText(String.valueOf(port));
		return settings;
	}

	/** Makes the device's active network a connected WiFi (true) or mobile (false) network, or none (null). */
	protected static void network(Boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
				0, true, NetworkInfo.State.CONNECTED));
	}

	/** Presses the positive button of the latest dialog and lets what it starts run to its end. */
	protected static AlertDialog yes() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return settleAll();
	}

	/** Lets the app's threads, and those their messages start, run to their end; returns the latest dialog. */
	protected static AlertDialog settleAll() throws InterruptedException {
		TestSupport.settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static long localRows(String db, Class<?> table) throws Exception {
		DBHelper helper = new DBHelper(db);
		long n = helper.getDao(table).countOf();
		helper.close();
		return n;
	}

	/** Points the app at a server that takes a request and never answers it. */
	protected ServerSocket silentServer() throws Exception {
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		pointSettingsAt(silent.getLocalPort()).finish();
		return silent;
	}

	/**
	 * Confirms the latest question if asked, closes the screen while the thread it started waits on
	 * the silent server, then drops the connection, so the thread's failure reaches a closed screen.
	 */
	protected static void closeBeforeTheAnswer(ActivityController<?> screen, ServerSocket silent, boolean confirm) throws Exception {
		if (confirm)
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		screen.destroy();
		silent.close();
		TestSupport.settle();
	}

	protected static String message(AlertDialog box) {
		return shadowOf(box).getMessage().toString();
	}
}
