package com.galnelia.ipeople.net;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.people.PeopleListFragment;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.unit.UnitListFragment;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.ipeople.worker.WorkerListFragment;
import com.galnelia.utils.MyDevice;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7 (upload all from the home tab) and jobs 20, 25, 30 (upload one record from a list's long-press menu). */
public class UploadTest extends StandInTest {
	private static final byte[] PHOTO = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

	@Before
	public void activatedAndLoggedIn() {
		CompanyInfo company = Settings.getCompanyInfo();
		// The uploaded JSON must begin with this company id, as the first test asserts.
		company.companyId = "3201";
		Settings.setCompanyInfo(company);
		TestSupport.loginAsRecorder();
		pointSettingsAt(service.getPort()).finish();
	}

	/** Two migrants (P1 with a photo), two workers and two units entered by the logged-in user; P1, W1, U1 the newest. */
	private void addRecords() throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<PeopleBaseInfo, String> people = db.getDao(PeopleBaseInfo.class);
		Dao<PeopleLiveInfo, String> live = db.getDao(PeopleLiveInfo.class);
		Dao<PeopleWorkInfo, String> work = db.getDao(PeopleWorkInfo.class);
		// Each row is id, type, name, input time. Type "1" rows get a stay part and any other type
		// gets a work part. P1 and W1 carry the later time, so they come first in their lists.
		String[][] rows = { { "P1", "1", "张三", "20240102" }, { "P2", "1", "李四", "20240101" },
				{ "W1", "2", "王五", "20240102" }, { "W2", "2", "赵六", "20240101" } };
		for (String[] row : rows) {
			PeopleBaseInfo p = new PeopleBaseInfo();
			p.id = row[0];
			p.type = row[1];
			p.name = row[2];
			p.inputTime = row[3];
			// The same user id PeopleTest's listed rows use; PeopleTest shows rows under "0" are
			// not listed.
			p.inputUserId = "00";
			people.create(p);
			if (p.type.equals("1")) {
				PeopleLiveInfo l = new PeopleLiveInfo();
				l.personId = p.id;
				live.create(l);
			} else {
				PeopleWorkInfo w = new PeopleWorkInfo();
				w.personId = p.id;
				work.create(w);
			}
		}
		db.close();
		db = new DBHelper(DBHelper.DB_UNIT);
		Dao<UnitInfo, String> units = db.getDao(UnitInfo.class);
		String[][] unitRows = { { "U1", "示例商店", "20240102" }, { "U2", "示例饭店", "20240101" } };
		for (String[] row : unitRows) {
			UnitInfo u = new UnitInfo();
			u.id = row[0];
			u.unitName = row[1];
			u.inputTime = row[2];
			u.inputUserId = "00";
			units.create(u);
		}
		db.close();
		// The photo is found by the person's id under the app's photos folder; only P1 has one.
		File photo = new File(MyDevice.getExStoragePath() + "iPeople/photos/P1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), PHOTO);
	}

	private MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settleAll();
		return main;
	}

	private String count(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The names of the files the stand-in keeps for one kind of record, sorted. */
	private String received(String kind) throws Exception {
		File dir = uploads.resolve(kind).toFile();
		// A kind that received nothing has no folder yet and yields "", so an upload that sent
		// nothing reads "||".
		return dir.exists() ? Arrays.stream(dir.list()).sorted().collect(Collectors.joining(" ")) : "";
	}

	private String receivedJson(String kind, String id) throws Exception {
		return new String(Files.readAllBytes(uploads.resolve(kind + "/" + id + ".json")), StandardCharsets.UTF_8);
	}

	@Test
	public void uploadAllSendsPendingPeopleWorkersAndUnitsAndCountsDropToZero() throws Exception {
		addRecords();
		// A mobile rather than WiFi network makes the app ask a second time, with the non-WiFi
		// warning, before it uploads.
		network(false);
		MainActivity main = start();
		// Only the two type "1" records count as people; W1 and W2 are counted as workers.
		assertEquals("2", count(main, R.id.textViewPeopleCount));

		main.findViewById(R.id.buttonUploadAll).performClick();
		assertEquals("确定要全部上传吗?", message((AlertDialog) ShadowDialog.getLatestDialog()));
		AlertDialog mobile = yes();
		assertTrue(message(mobile), message(mobile).startsWith("注意：当前网络环境不是WiFi"));
		AlertDialog done = yes();

		assertTrue(message(done), message(done).startsWith("上传完毕!"));
		// The people folder sorts to P1.jpg, P1.json, P2.json: only P1 had a photo.
		assertEquals("P1.jpg P1.json P2.json|W1.json W2.json|U1.json U2.json", received());
		assertArrayEquals(PHOTO, Files.readAllBytes(uploads.resolve("people/P1.jpg")));
		String p1 = receivedJson("people", "P1");
		assertTrue(p1, p1.startsWith("{\"companyId\":\"3201\",\"deviceId\":\"" + MyDeviceUtils.getDeviceId(main) + "\""));
		assertTrue(p1, p1.contains("\"liveInfo\":{\"personId\":\"P1\""));
		assertTrue(receivedJson("worker", "W1").contains("\"workInfo\":{\"personId\":\"W1\""));
		assertTrue(receivedJson("unit", "U1").contains("\"unitName\":\"示例商店\""));

		assertEquals("0", count(main, R.id.textViewPeopleCount));
		assertEquals("0", count(main, R.id.textViewWorkerCount));
		assertEquals("0", count(main, R.id.textViewUnitCount));
		assertEquals(0, localRows(DBHelper.DB_PEOPLE, PeopleBaseInfo.class));
		assertEquals(0, localRows(DBHelper.DB_UNIT, UnitInfo.class));
		// A successful upload removes the local rows and P1's photo file.
		assertTrue(!new File(MyDevice.getExStoragePath() + "iPeople/photos/P1.jpg").exists());
	}

	@Test
	public void uploadAllRefusesWhenNothingIsPendingAndAsksOnceOnWiFi() throws Exception {
		network(true);
		MainActivity main = start();
		main.findViewById(R.id.buttonUploadAll).performClick();
		assertEquals("没有未上传的采集信息!", ShadowToast.getTextOfLatestToast());

		// Records added after the screen opened; switching to tab 1 and back refreshes the home
		// tab before the button is pressed again.
		addRecords();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
		settleAll();
		main.findViewById(R.id.buttonUploadAll).performClick();
		// On WiFi a single confirmation is enough: the first yes() already ends in the result.
		AlertDialog done = yes();
		assertTrue(message(done), message(done).startsWith("上传完毕!"));
		assertEquals("P1.jpg P1.json P2.json|W1.json W2.json|U1.json U2.json", received());
	}

	@Test
	public void anEmptyPhotoFileUploadsLikeNoPhoto() throws Exception {
		addRecords();
		// Truncates P1's photo to zero bytes; the expected upload then has no P1.jpg.
		Files.write(new File(MyDevice.getExStoragePath() + "iPeople/photos/P1.jpg").toPath(), new byte[0]);
		network(true);
		MainActivity main = start();
		main.findViewById(R.id.buttonUploadAll).performClick();
		AlertDialog done = yes();
		assertTrue(message(done), message(done).startsWith("上传完毕!"));
		assertEquals("P1.json P2.json|W1.json W2.json|U1.json U2.json", received());
	}

	@Test
	public void refusedOrFailedUploadKeepsTheRecords() throws Exception {
		addRecords();
		network(true);
		MainActivity main = start();
		Files.delete(registryEntry);
		main.findViewById(R.id.buttonUploadAll).performClick();
		assertEquals("设备未登记：" + MyDeviceUtils.getDeviceId(main), message(yes()));

		service.stop();
		main.findViewById(R.id.buttonUploadAll).performClick();
		assertEquals("网络连接失败！请检查网络设置", message(yes()));
		assertEquals("||", received());
		// All four people-table rows (P1, P2, W1, W2) remain, since neither attempt succeeded.
		assertEquals(4, localRows(DBHelper.DB_PEOPLE, PeopleBaseInfo.class));
		assertEquals("2", count(main, R.id.textViewPeopleCount));
	}

	/** What the stand-in keeps of people, workers and units, e.g. "P1.jpg P1.json|W1.json|". */
	private String received() throws Exception {
		return received("people") + "|" + received("worker") + "|" + received("unit");
	}

	/**
	 * Long-presses the list's first (newest) row, picks 上传 (menu item menuUpload) in its menu and
	 * confirms: only that record goes, and the list shows what is left.
	 */
	private void uploadsFirstRowOnly(Class<? extends ListFragment> type, int tab, int menuUpload, String name, String sent)
			throws Exception {
		// Two records of each kind are seeded, so after one upload the list holds exactly one.
		addRecords();
		MainActivity main = start();
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
		settleAll();
		ListFragment list = null;
		// Keeps the last fragment of the requested class; if none were attached, list stays null
		// and the next line fails.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				list = (ListFragment) f;
			}
		}
		ListView rows = list.getListView();
		// Long-press on row 0, the newest record, opens the context menu whose upload item is then
		// picked.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
		list.onContextItemSelected(new RoboMenuItem(menuUpload));
		assertEquals("确定要上传【" + name + "】的信息吗?", message((AlertDialog) ShadowDialog.getLatestDialog()));
		AlertDialog box = yes();

		assertTrue(message(box), message(box).startsWith("上传成功!"));
		assertEquals(sent, received());
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void uploadOnePersonFromTheListMenu() throws Exception {
		uploadsFirstRowOnly(PeopleListFragment.class, 1, 3, "张三", "P1.jpg P1.json||");
	}

	@Test
	public void uploadOneWorkerFromTheListMenu() throws Exception {
		uploadsFirstRowOnly(WorkerListFragment.class, 2, 5, "王五", "|W1.json|");
		// the record goes to the server as Base64 JSON that starts {"id":"W1...; none of it is logged
		String sent = java.util.Base64.getEncoder().encodeToString("{\"id\":\"W1".getBytes(StandardCharsets.UTF_8));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(sent));
		}
	}

	@Test
	public void uploadOneUnitFromTheListMenu() throws Exception {
		// Tab 3 and menu item 7 are the unit list's; U1 is the newest unit.
		uploadsFirstRowOnly(UnitListFragment.class, 3, 7, "示例商店", "||U1.json");
	}

	@Test
	public void anUploadAnsweredAfterTheScreenClosedIsNoCrash() throws Exception {
		addRecords();
		network(true);
		// try-with-resources closes the silent socket even if the test throws before
		// closeBeforeTheAnswer does.
		try (ServerSocket silent = silentServer()) {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			settleAll();
			main.get().findViewById(R.id.buttonUploadAll).performClick();
			// Passes as long as nothing throws once the failure arrives after the main screen is
			// destroyed.
			closeBeforeTheAnswer(main, silent, true);
		}
	}
}
