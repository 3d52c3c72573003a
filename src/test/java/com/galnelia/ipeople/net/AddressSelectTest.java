/*
 * Runs AddressSelectActivity against the service inherited from StandInTest. Opening it downloads
 * addresses and officers into local databases. The address and police pickers return rows through
 * activity results, and the submit menu stores the choice in Settings. One test rewrites
 * data/address.json under the test folder so that each later download is malformed, and checks the
 * stored rows. The last test closes screens before their work ends and then runs that work.
 */
package com.galnelia.ipeople.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.address.AddressSelectActivity;
import com.galnelia.ipeople.address.dic.AddressActivity;
import com.galnelia.ipeople.models.AddressInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.police.dic.PoliceActivity;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 35: AddressSelectActivity downloads the address and police lists, its pickers choose, submit stores. */
public class AddressSelectTest extends StandInTest {

	/** Opens the picker the field starts, taps its row and hands the picker's answer back. */
	private String pick(AddressSelectActivity select, int field, Class<? extends Activity> picker, int row) throws Exception {
		select.findViewById(field).performClick();
		// The field's click starts the picker for a result. The captured intent both builds the
		// picker and later routes its answer back.
		ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(picker, started.intent).setup().get();
		settleAll();
		ListView rows = (ListView) list.findViewById(R.id.listViewDic);
		// A row view from the adapter makes the click act like a tap on that position, after which
		// the picker must finish.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		assertTrue(list.isFinishing());
		// receiveResult hands the picker's result code and intent to the select screen's
		// onActivityResult, which fills the field.
		shadowOf(select).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return rows.getAdapter().getCount() + " rows";
	}

	@Test
	public void downloadsTheListsThenPickedAddressAndOfficerAreStored() throws Exception {
		TestSupport.loginAsRecorder();
		// Only the settings it leaves behind are needed, so the returned settings screen is
		// finished at once.
		pointSettingsAt(service.getPort()).finish();
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)).setup().get();
		settleAll();
		// The screen starts the download on its own. The toast confirms it, and address.db then
		// holds three addresses.
		assertEquals("地址下载成功", ShadowToast.getTextOfLatestToast());
		DBHelper db = new DBHelper("address.db");
		List<AddressInfo> addresses = db.getDao(AddressInfo.class).queryForAll();
		db.close();
		assertEquals(3, addresses.size());

		// Row 1 of three addresses is 示例路2号 with id 002. Row 2 of three officers is 王强, whose
		// police id J2001 fills a second field.
		assertEquals("3 rows", pick(select, R.id.textViewAddress, AddressActivity.class, 1));
		assertEquals("示例路2号", ((TextView) select.findViewById(R.id.textViewAddress)).getText().toString());
		assertEquals("3 rows", pick(select, R.id.textViewPoliceName, PoliceActivity.class, 2));
		assertEquals("王强", ((TextView) select.findViewById(R.id.textViewPoliceName)).getText().toString());
		assertEquals("J2001", ((TextView) select.findViewById(R.id.textViewPoliceId)).getText().toString());

		// Submitting stores the address and officer and copies the officer's police id into the
		// login's user. The recorder stays logged in.
		shadowOf(select).clickMenuItem(R.id.submit_menu_submit);
		assertTrue(select.isFinishing());
		assertEquals("002", Settings.getAddressInfo().id);
		assertEquals("示例路2号", Settings.getAddressInfo().name);
		UserInfo police = Settings.getPoliceInfo();
		assertEquals("201", police.id);
		assertEquals("王强", police.name);
		assertEquals("J2001", Settings.getLoginInfo().user.policeId);
		assertTrue(Settings.isLogin());
		assertEquals("00", Settings.getUserKey());
	}

	private static long users() throws Exception {
		return localRows(DBHelper.DB_PEOPLE, UserInfo.class);
	}

	@Test
	public void aFailedOfficerUpdateKeepsTheOfficersAlreadyStored() throws Exception {
		TestSupport.loginAsRecorder();
		pointSettingsAt(service.getPort()).finish();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class);
		Robolectric.buildActivity(AddressSelectActivity.class, open).setup();
		settleAll();
		// 2 + 3 is the two users already in people.db plus the three officers from the first
		// download.
		assertEquals(2 + 3, users());

		// no officer list, then one with a row twice, then addresses with a row twice: each update fails whole
		for (String lists : new String[] {"[{\"id\":\"001\"}],\"policeList\":null", "[{\"id\":\"001\"}],\"policeList\":[{\"id\":\"9\"},{\"id\":\"9\"}]",
				"[{\"id\":\"7\"},{\"id\":\"8\"},{\"id\":\"8\"}],\"policeList\":[]"}) {
			// Each body replaces the file the service reads, with addressList first and policeList
			// after it. The user count must still be 5 after every open.
			Files.write(folder.getRoot().toPath().resolve("data/address.json"),
					("{\"addressList\":" + lists + "}").getBytes(StandardCharsets.UTF_8));
			Robolectric.buildActivity(AddressSelectActivity.class, open).setup();
			settleAll();
			assertEquals(2 + 3, users());
		}
		// One address remains. The first two bodies replace the list with their single row 001,
		// and the third, holding id 8 twice, leaves that row in place.
		assertEquals(1, localRows("address.db", AddressInfo.class));
	}

	@Test
	public void screensClosedBeforeTheirWorkEndsStayQuiet() throws Exception {
		TestSupport.loginAsRecorder();
		// The download screen is closed while the silent server holds back its answer.
		try (ServerSocket silent = silentServer()) {
			closeBeforeTheAnswer(Robolectric.buildActivity(AddressSelectActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)).setup(), silent, false);
		}
		List<Runnable> loads = new ArrayList<Runnable>();
		// Async tasks are queued instead of run, so both pickers can be destroyed first. Their
		// loads then run, and idling the main looper delivers results to the destroyed screens.
		// The test passes if nothing throws.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().destroy();
		Robolectric.buildActivity(PoliceActivity.class, new Intent()).setup().destroy();
		// Exactly one load is queued per picker.
		assertEquals(2, loads.size());
		for (Runnable load : loads) {
			load.run();
		}
		ShadowLooper.idleMainLooper();
	}
}
