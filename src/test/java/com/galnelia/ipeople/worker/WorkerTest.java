/*
 * Tests the workers tab end to end under Robolectric. Rows are seeded straight into the people
 * database through ORMLite, the main screen is started on the workers tab, and the list fragment's
 * actions open WorkerInfoActivity or SearchWorkerActivity. The fragment starts those for a result
 * through MainActivity, so open() takes the pending request from main and builds the requested
 * activity with its intent. close() then feeds that activity's result back so the list reloads.
 * TestSupport.settle() follows each step so background work and posted UI updates finish before
 * the asserts, and failure cases break the database with raw SQL first.
 */
package com.galnelia.ipeople.worker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.people.PeopleListFragment;
import com.galnelia.ipeople.search.SearchWorkerActivity;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static com.galnelia.ipeople.TestSupport.text;
import static com.galnelia.ipeople.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Workers tab (jobs 21-24): list and search, add, details/edit/cancel, delete. */
public class WorkerTest extends AppTest {

	private ActivityController<MainActivity> home;
	/**
	 * Controller of the activity last built by open(); a test may destroy it early.
	 */
	private ActivityController<? extends Activity> screen;
	private MainActivity main;
	private WorkerListFragment list;
	/**
	 * The request taken by the last open(); close() answers it, so opens and closes must
	 * alternate.
	 */
	private ShadowActivity.IntentForResult request;

	@Before
	public void login() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
	}

	/** Main screen on its workers tab. */
	private void start() throws Exception {
		// The main screen is built and settled before the workers tab label is clicked; the list
		// fragment is then looked up by type.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
		TestSupport.settle();
		main.findViewById(R.id.textViewTabWorker).performClick();
		TestSupport.settle();
		list = fragment(main, WorkerListFragment.class);
	}

	private static <T> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first attached fragment of the type, or null when none is attached.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Starts the activity the list asked for; close hands its result back to the list. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		// Consumes the next start-for-result recorded on main and fails if it names a different
		// activity.
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, request.intent).setup();
		screen = controller;
		TestSupport.settle();
		return controller.get();
	}

	private void close(Activity activity) throws Exception {
		// Delivers the screen's current result code and data to main, as if the system returned
		// them, using the saved request intent.
		shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		TestSupport.settle();
	}

	private static String names(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		// Names in adapter order, one space apart; an empty adapter gives an empty string.
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(((PeopleBaseInfo) adapter.getItem(i)).name).append(' ');
		}
		return sb.toString().trim();
	}

	private static void save(Activity a) throws Exception {
		shadowOf(a).clickMenuItem(R.id.save_menu_save);
		TestSupport.settle();
	}

	private static void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	private static String dir(String name) {
		return MyDevice.getExStoragePath() + "iPeople/" + name + "/";
	}

	/** A stored worker of user '00' with its work row and a photo file. */
	private static void seed(String id, String name, String cardId) throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		PeopleBaseInfo p = new PeopleBaseInfo();
		p.id = id;
		// Type 2 rows of user 00 are what the workers list shows in these tests.
		p.type = "2";
		p.name = name;
		p.cardId = cardId;
		p.sex = "1 男";
		p.birthday = "19850315";
		p.nation = "01 汉族";
		p.education = "20 大学本科";
		p.addrNow = "某地";
		p.tel = "13800000000";
		// The column holds the file name only; the bytes "old" written below let tests check the
		// file is kept or removed.
		p.photo = id + ".jpg";
		p.inputUserId = "00";
		p.inputTime = "20240101000000";
		Dao<PeopleBaseInfo, String> people = db.getDao(PeopleBaseInfo.class);
		people.create(p);
		PeopleWorkInfo w = new PeopleWorkInfo();
		w.personId = id;
		w.companyName = "甲公司";
		w.work = "焊工";
		w.workDate = "20200506";
		w.workType = "03 流动";
		db.getDao(PeopleWorkInfo.class).create(w);
		// Closed before the photo is written and before any screen opens the same database.
		db.close();
		MyFile.saveAsFile("old".getBytes(), dir("photos"), id + ".jpg");
	}

	private static <T> T row(Class<T> type, String id) throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<T, String> dao = db.getDao(type);
		// ORMLite gives null when no row has this id, which the delete and failure tests rely on.
		T row = dao.queryForId(id);
		db.close();
		return row;
	}

	@Test
	public void workersTabListsOwnWorkersAndSearchNarrows() throws Exception {
		seed("W1", "张三", "110105198503150019");
		seed("W2", "李四", "44030619900720002X");
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		Dao<PeopleBaseInfo, String> people = db.getDao(PeopleBaseInfo.class);
		// Each row is id, type, input user: a type 1 row by user 00 and a type 2 row by user 0,
		// neither of which the workers list may show.
		String[][] others = { { "P1", "1", "00" }, { "W3", "2", "0" } };
		for (String[] row : others) {
			PeopleBaseInfo p = new PeopleBaseInfo();
			p.id = row[0];
			p.type = row[1];
			p.inputUserId = row[2];
			p.name = row[0];
			people.create(p);
		}
		db.close();
		start();
		// Only the two seeded workers count.
		assertEquals(2, list.getListAdapter().getCount());

		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_search));
		SearchWorkerActivity search = open(SearchWorkerActivity.class);
		// Part of a name narrows the list to the single match once the search result is handed
		// back.
		type(search, R.id.editTextName, "李");
		shadowOf(search).clickMenuItem(R.id.search_menu_ok);
		close(search);
		assertEquals("李四", names(list.getListAdapter()));
	}

	/** Fills the three tabs for one worker and saves. */
	private void addWorker(WorkerInfoActivity info, String cardId, String name) throws Exception {
		EditText card = (EditText) info.findViewById(R.id.editTextCardId);
		card.setText(cardId);
		// setText alone does not run the focus listener; calling it with false acts as leaving the
		// field, which fills the fields derived from the card number.
		card.getOnFocusChangeListener().onFocusChange(card, false);
		type(info, R.id.editTextName, name);
		type(info, R.id.editTextNowAddr, "某地");
		type(info, R.id.editTextTel, "13800000000");
		type(info, R.id.editTextCompany, "某公司");
		info.findViewById(R.id.editTextWorkDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the stored date becomes 20200506.
		picker.updateDate(2020, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		save(info);
	}

	@Test
	public void twoAddedWorkersShowInWorkersListNotInMigrantsList() throws Exception {
		start();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		EditText card = (EditText) info.findViewById(R.id.editTextCardId);
		card.setText("44030619900720002X");
		card.getOnFocusChangeListener().onFocusChange(card, false);
		// Filled in from the card number by the focus change above.
		assertEquals("2 女", text(info, R.id.editTextSex));
		// The digits 19900720 inside the card number show as 1990-07-20.
		assertEquals("1990-07-20", text(info, R.id.editTextBirthday));
		addWorker(info, "44030619900720002X", "李四");
		assertEquals("从业人员信息保存成功", ShadowToast.getTextOfLatestToast());
		// A successful save clears the form, so the same screen takes the second worker.
		assertEquals("", text(info, R.id.editTextCardId));
		addWorker(info, "110105198503150019", "张三");

		// The back key opens a confirm box, and accepting it finishes the screen.
		info.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(info.isFinishing());
		close(info);
		ListAdapter workers = list.getListAdapter();
		assertEquals(2, workers.getCount());
		assertTrue(names(workers), names(workers).contains("张三") && names(workers).contains("李四"));
		PeopleWorkInfo work = row(PeopleWorkInfo.class, ((PeopleBaseInfo) workers.getItem(0)).id);
		// addWorker never picks a work type, so the saved row holds the form's default type.
		assertEquals("某公司 20200506 02 临时", work.companyName + " " + work.workDate + " " + work.workType);

		main.findViewById(R.id.textViewTabPeople).performClick();
		TestSupport.settle();
		// Workers stay out of the people tab's list.
		assertEquals(0, fragment(main, PeopleListFragment.class).getListAdapter().getCount());
	}

	@Test
	public void saveChecksStopWithTheirMessage() throws Exception {
		start();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		// One day past now, in the format the date field shows, to reach the future-date check.
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		// Before the i-th save, fields[i] is typed with values[i], and messages[i] is the toast
		// that save must give; 0 means nothing is typed, so the first save reports the empty card
		// number.
		int[] fields = { 0, R.id.editTextCardId, R.id.editTextCardId, R.id.editTextName, R.id.editTextNowAddr, R.id.editTextTel, R.id.editTextWorkDate };
		// The first card number differs from the valid one only in its last digit and is rejected
		// as wrong.
		String[] values = { "", "110105198503150010", "110105198503150019", "张三", "某地", "13800000000", tomorrow };
		String[] messages = { "请填写身份证号!", "请填写正确的身份证号", "请填写姓名!", "请填写现住详址!", "请填写联系电话!", "请填写从业单位!", "请填写从业单位!" };
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != 0) {
				type(info, fields[i], values[i]);
			}
			save(info);
			// Each message names the next missing field; at i = 6 the future work date still gives
			// the missing-company message, so the company check comes before the date check.
			assertEquals(values[i], messages[i], ShadowToast.getTextOfLatestToast());
		}
		type(info, R.id.editTextCompany, "某公司");
		save(info);
		// With the company filled in, the future work date is what stops the save.
		assertEquals("入职日期不能晚于当前日期!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsShowWorkDataEditSavesAndCancelLeaves() throws Exception {
		seed("W1", "张三", "110105198503150019");
		// a photo left in temp by a cancelled add must not replace the stored one on edit
		MyFile.saveAsFile("stale".getBytes(), dir("temp"), "people.jpg");
		start();
		// A row view built from the adapter, passed as the click source for position 0.
		View row = list.getListAdapter().getView(0, null, list.getListView());
		list.onItemClick(list.getListView(), row, 0, 0);
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		String screen = TestSupport.screen(info);
		assertTrue(screen, screen.contains("甲公司\n") && screen.contains("2020-05-06\n") && screen.contains("03 流动\n"));
		int[] fields = { R.id.editTextName, R.id.spinnerNation, R.id.spinnerEducation, R.id.editTextTel, R.id.editTextCompany, R.id.spinnerWorkType, R.id.editTextWork };
		for (int id : fields) {
			// Opened from the list, the details are read-only until edit is chosen.
			assertFalse(info.findViewById(id).isEnabled());
		}

		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		type(info, R.id.editTextCompany, "乙公司");
		// Cancelling the edit restores the values loaded from the database.
		shadowOf(info).clickMenuItem(R.id.save_menu_cancel);
		assertEquals("甲公司", text(info, R.id.editTextCompany));
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		for (int id : fields) {
			assertTrue(info.getResources().getResourceEntryName(id), info.findViewById(id).isEnabled());
		}
		type(info, R.id.editTextCompany, "乙公司");
		((Spinner) info.findViewById(R.id.spinnerEducation)).setSelection(0);
		// The education spinner was set to position 0 just above; saving stores that entry as the
		// value starting with 10 checked below.
		save(info);
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		close(info);
		assertEquals("乙公司", row(PeopleWorkInfo.class, "W1").companyName);
		assertEquals("10 研究生", row(PeopleBaseInfo.class, "W1").education);
		// The stored photo still holds its seeded bytes.
		assertArrayEquals("old".getBytes(), MyFile.readFile(dir("photos") + "W1.jpg"));

		list.onItemClick(list.getListView(), row, 0, 0);
		info = open(WorkerInfoActivity.class);
		// Cancel on a details screen not in edit mode leaves with RESULT_CANCELED.
		shadowOf(info).clickMenuItem(R.id.edit_menu_cancel);
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
	}

	@Test
	public void deleteRemovesRecordWorkRowAndPhoto() throws Exception {
		seed("W1", "张三", "110105198503150019");
		start();
		View row = list.getListAdapter().getView(0, null, list.getListView());
		list.onItemLongClick(list.getListView(), row, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(4)); // 删除
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getListAdapter().getCount());
		assertNull(row(PeopleBaseInfo.class, "W1"));
		assertNull(row(PeopleWorkInfo.class, "W1"));
		assertFalse(new File(dir("photos") + "W1.jpg").exists());
	}

	@Test
	public void failedSavesAndDeletesReportFailureAndKeepData() throws Exception {
		seed("W1", "张三", "110105198503150019");
		start();
		View row = list.getListAdapter().getView(0, null, list.getListView());
		list.onItemClick(list.getListView(), row, 0, 0);
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		// Dropping the work table makes each save or delete that touches work rows fail.
		TestSupport.sql(DBHelper.DB_PEOPLE, "DROP TABLE people_work");
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		type(info, R.id.editTextTel, "13900000000");
		save(info);
		// Failures show a message box, not a toast, and keep the screen open, so it is finished by
		// hand before close().
		assertEquals("从业人员信息保存失败!", message());
		assertFalse(info.isFinishing());
		info.finish();
		close(info);

		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		info = open(WorkerInfoActivity.class);
		addWorker(info, "44030619900720002X", "李四");
		assertEquals("从业人员信息保存失败!", message());
		// No toast at all in this test, so no success message was shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("李四", text(info, R.id.editTextName));

		list.onItemLongClick(list.getListView(), row, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(4)); // 删除
		confirm();
		assertEquals("删除从业人员信息失败!", message());
		// Reloading from the database shows the worker still stored after the failed delete.
		list.loadListView();
		TestSupport.settle();
		assertEquals("张三", names(list.getListAdapter()));
		// The failed edit did not change the base row's phone number either.
		assertEquals("13800000000", row(PeopleBaseInfo.class, "W1").tel);
		assertTrue(new File(dir("photos") + "W1.jpg").exists());
	}

	@Test
	public void screensLeftBeforeTheirThreadsAnswerStayClosed() throws Exception {
		seed("W1", "张三", "110105198503150019");
		start();
		View row = list.getListAdapter().getView(0, null, list.getListView());
		list.onItemClick(list.getListView(), row, 0, 0);
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		type(info, R.id.editTextTel, "13900000000");
		shadowOf(info).clickMenuItem(R.id.save_menu_save);
		// Destroyed while the save thread still runs; the new phone number must still be stored
		// after settling.
		screen.destroy(); // before the save thread answers
		TestSupport.settle();
		assertEquals("13900000000", row(PeopleBaseInfo.class, "W1").tel);

		list.onItemLongClick(list.getListView(), row, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(4)); // 删除
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time only until the box is dismissed, so the delete has
		// started but its answer is still pending when home is destroyed.
		while (confirm.isShowing()) { // up to the button's listener, which starts the delete, and the dismiss after it
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		home.destroy();
		TestSupport.settle();
		// The delete still completes after the screen that started it is gone.
		assertNull(row(PeopleBaseInfo.class, "W1"));
	}

	@Test
	public void anEmptyDictionaryLeavesItsSpinnerEmpty() throws Exception {
		seed("W1", "张三", "110105198503150019");
		// Removes the nation and education entries so those spinners have no items.
		TestSupport.sql(DBHelper.DB_DIC, "DELETE FROM dic WHERE type IN ('nation', 'education')");
		start();
		View row = list.getListAdapter().getView(0, null, list.getListView());
		list.onItemClick(list.getListView(), row, 0, 0);
		WorkerInfoActivity info = open(WorkerInfoActivity.class);
		assertEquals("13800000000", text(info, R.id.editTextTel));
		// An empty spinner has no selected item, and the rest of the record still loads.
		assertNull(((Spinner) info.findViewById(R.id.spinnerEducation)).getSelectedItem());
		info.finish();
		close(info);

		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		addWorker(open(WorkerInfoActivity.class), "44030619900720002X", "李四");
		assertEquals("从业人员信息保存成功", ShadowToast.getTextOfLatestToast());
		list.loadListView();
		TestSupport.settle();
		// The seeded worker and the newly added one.
		assertEquals(2, list.getListAdapter().getCount());
	}

	private static String message() {
		// Message of the most recent dialog, where the failure paths report instead of a toast.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
}
