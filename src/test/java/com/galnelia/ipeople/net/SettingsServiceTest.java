/*
 * Drives the activate and time-sync entries of SettingsActivity against the inherited service and
 * checks each dialog's text. Activation stores the company and opens LoginActivity, whose org and
 * user spinners list what was downloaded. A registry entry edited to repeat an org or user id
 * leaves that table as it was. Other tests cover the time reply, a device missing from the
 * registry, a stopped service, no network, a screen closed before the answer and an empty sync
 * result.
 */
package com.galnelia.ipeople.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.home.MyHomeFragment;
import com.galnelia.ipeople.login.LoginActivity;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.settings.SettingsActivity;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.utils.MyIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 (activate device) and 11 (sync time) from 系统设置 › 设置, and how they fail. */
public class SettingsServiceTest extends StandInTest {

	/**
	 * Feeds the preference found by key straight to onPreferenceTreeClick, as tapping its row
	 * would.
	 */
	private static void click(SettingsActivity settings, String key) {
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
	}

	@Test
	public void activationStoresCompanyOrgsAndUsersThenLoginListsThem() throws Exception {
		// The field is static and outlives each test, so it is reset before activating.
		MyHomeFragment.myUpgrade = null; // not logged in: the home tab has not been shown in this run
		SettingsActivity settings = pointSettingsAt(service.getPort());
		click(settings, "preference_reg");
		// The confirmation is checked first; the dialog yes() returns then reports success.
		assertEquals("确定要激活软件吗?", message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertEquals("软件激活成功!", message(yes()));

		CompanyInfo company = Settings.getCompanyInfo();
		assertEquals("3201", company.companyId);
		assertEquals("示例物业管理公司", company.companyName);
		assertEquals("07", company.deviceNum);
		assertEquals("OCR-DEMO-0001", company.ocrSN);
		// After success the settings screen starts LoginActivity and finishes itself.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		settleAll();
		Spinner orgs = (Spinner) login.findViewById(R.id.spinnerOrg);
		// Activation leaves three orgs. The one at index 2 is 第二责任区, and its user spinner holds
		// only 王强.
		assertEquals(3, orgs.getCount());
		orgs.setSelection(2);
		settleAll();
		assertEquals("第二责任区", ((OrgInfo) orgs.getSelectedItem()).name);
		Spinner users = (Spinner) login.findViewById(R.id.spinnerUser);
		assertEquals(1, users.getCount());
		assertEquals("王强", ((UserInfo) users.getSelectedItem()).name);
	}

	@Test
	public void activationWithAnOrgOrUserTwiceKeepsThatTableAsItWas() throws Exception {
		String entry = new String(Files.readAllBytes(registryEntry), StandardCharsets.UTF_8);
		SettingsActivity settings = pointSettingsAt(service.getPort());
		// The registry entry nests JSON as an escaped string, hence the escaped quotes. Turning id
		// 2 into 1 gives two orgs with id 1, so the org update fails and the table keeps its
		// single earlier row.
		Files.write(registryEntry, entry.replace("\\\"id\\\":\\\"2\\\"", "\\\"id\\\":\\\"1\\\"").getBytes(StandardCharsets.UTF_8));
		click(settings, "preference_reg");
		assertEquals("更新组织机构失败!", message(yes()));
		assertEquals(1, localRows(DBHelper.DB_PEOPLE, OrgInfo.class));

		// This starts again from the unedited entry, so the orgs are valid and the table grows to
		// 3. The repeated user id 101 makes the user update fail, and the two users stay.
		Files.write(registryEntry, entry.replace("\\\"id\\\":\\\"102\\\"", "\\\"id\\\":\\\"101\\\"").getBytes(StandardCharsets.UTF_8));
		click(settings, "preference_reg");
		assertEquals("更新用户信息失败!", message(yes()));
		assertEquals(3, localRows(DBHelper.DB_PEOPLE, OrgInfo.class));
		assertEquals(2, localRows(DBHelper.DB_PEOPLE, UserInfo.class));
	}

	@Test
	public void timeSyncShowsServerAndPhoneTimeAndOpensDateSettings() throws Exception {
		SettingsActivity settings = pointSettingsAt(service.getPort());
		click(settings, "preference_time");
		AlertDialog box = yes();

		String shown = message(box);
		assertTrue(shown, shown.startsWith("服务器时间：\r\n    ") && shown.contains("本手机时间："));
		// The prefix 服务器时间： (6 characters) plus CR LF (2) and four spaces (4) is 12 characters, so
		// characters 12 to 30 hold the 19-character time.
		String serverTime = shown.substring(12, 31);
		long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(serverTime).getTime();
		// The server time must lie within one minute of the test's clock.
		assertTrue(serverTime, Math.abs(System.currentTimeMillis() - ms) < 60000);

		// Answering yes a second time opens the system date settings.
		yes();
		assertEquals(MyIntent.actionDateSettings().getAction(), shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void unregisteredDeviceGetsTheServersRefusal() throws Exception {
		// With the registry entry deleted, both actions show the refusal with the device id, and
		// the company id stays empty.
		Files.delete(registryEntry);
		SettingsActivity settings = pointSettingsAt(service.getPort());
		String deviceId = MyDeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());

		click(settings, "preference_reg");
		assertEquals("设备未登记：" + deviceId, message(yes()));
		assertEquals("", Settings.getCompanyInfo().companyId);

		click(settings, "preference_time");
		assertEquals("设备未登记：" + deviceId, message(yes()));
	}

	@Test
	public void unreachableServerOrNoNetworkIsReported() throws Exception {
		SettingsActivity settings = pointSettingsAt(service.getPort());
		// A stopped service gives the connection-failure text for both actions. network(null) then
		// yields the no-network text instead.
		service.stop();
		click(settings, "preference_reg");
		assertEquals("网络连接失败！请检查网络设置", message(yes()));
		click(settings, "preference_time");
		assertEquals("网络连接失败！请检查网络设置", message(yes()));

		network(null);
		click(settings, "preference_reg");
		assertEquals("网络连接不可用", message(yes()));
		assertEquals("", Settings.getCompanyInfo().companyId);
	}

	@Test
	public void anAnswerAfterTheScreenClosedOrAnEmptyReplyIsNoCrash() throws Exception {
		// The time sync starts, then the screen is closed while the silent server holds back its
		// reply.
		try (ServerSocket silent = silentServer()) {
			ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
			click(screen.get(), "preference_time");
			closeBeforeTheAnswer(screen, silent, true);
		}

		// A loopback server on a free port answers every path with a SOAP envelope whose
		// syncTimeResult is empty.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<syncTimeResponse><syncTimeResult></syncTimeResult></syncTimeResponse></soap:Body></soap:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		empty.start();
		try {
			SettingsActivity settings = pointSettingsAt(empty.getAddress().getPort());
			click(settings, "preference_time");
			assertFalse(yes() instanceof ProgressDialog); // the sync's error box, not its spinner left up
		} finally {
			// stop(0) ends the server at once, also when an assertion fails.
			empty.stop(0);
		}
	}
}
