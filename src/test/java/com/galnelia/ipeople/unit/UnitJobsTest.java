/*
 * Robolectric tests of the units tab. Each test seeds unit.db directly through store or through
 * the add form, then drives MainActivity's UnitListFragment, UnitInfoActivity, SearchUnitActivity
 * and the dictionary pickers. It checks list rows, toasts, dialog messages and the stored rows.
 * Robolectric does not launch started activities, so the helpers take each intent from a shadow,
 * build the target activity from it, and hand its result back with receiveResult. openUnitsTab
 * must run before any helper that uses main, mainScreen or list, and TestSupport.settle follows
 * steps whose effects the next assertion reads.
 */
package com.galnelia.ipeople.unit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.dic.DicActivity;
import com.galnelia.ipeople.dic.DicMultiActivity;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.j256.ormlite.dao.DaoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galnelia.ipeople.TestSupport.sql;
import static com.galnelia.ipeople.TestSupport.text;
import static com.galnelia.ipeople.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-29: the units tab, its search, the unit form with its pickers, details, edit and delete. */
public class UnitJobsTest extends AppTest {

	/**
	 * Set by openUnitsTab. The controller is kept so a test can destroy the main screen while one
	 * of its threads is still running.
	 */
	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;
	private UnitListFragment list;

	/** Starts the main screen as the logged-in recorder and opens its units tab. */
	private void openUnitsTab() throws Exception {
		// The phone-state permission is granted and the recorder logged in before MainActivity is
		// built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
		main.findViewById(R.id.textViewTabUnit).performClick();
		TestSupport.settle();
		// The units fragment is found by type among the fragments the tab click added. If there is
		// none, list stays null and later helpers fail on it.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UnitListFragment) {
				list = (UnitListFragment) f;
			}
		}
	}

	private static void clickRow(ListView view, int position) {
		// The row view comes from the adapter, and the position doubles as the row id, as a real
		// tap on that row would pass it.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static void back(Activity activity) {
		// Both key-down and key-up are sent so the activity sees one complete back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void answer(DialogInterface dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling runs whatever the button click posted to the main looper before the test reads
		// the result.
		ShadowLooper.idleMainLooper();
	}

	/** The units list, one line per row: unit name and legal person. */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		ListView view = list.getListView();
		// If no adapter is set, the result is an empty string, the same as for an empty list. Two
		// rows give "A 法人:x\nB 法人:y\n", with a trailing newline.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			sb.append(((TextView) row.findViewById(R.id.textViewUnitName)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textViewLegalName)).getText()).append('\n');
		}
		return sb.toString();
	}

	private UnitInfoActivity openForm(Intent request) throws Exception {
		UnitInfoActivity form = Robolectric.buildActivity(UnitInfoActivity.class, request).setup().get();
		TestSupport.settle();
		return form;
	}

	private UnitInfoActivity openAddForm() throws Exception {
		// The add item starts UnitInfoActivity through main, so the request intent is taken from
		// main's shadow.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		return openForm(shadowOf(main).getNextStartedActivity());
	}

	private DicMultiActivity openPicker(Activity form, int field) throws Exception {
		form.findViewById(field).performClick();
		// peekNextStartedActivity leaves the form's request queued, so pick can later pop it with
		// getNextStartedActivity and use it for receiveResult.
		DicMultiActivity dic = Robolectric.buildActivity(DicMultiActivity.class, shadowOf(form).peekNextStartedActivity()).setup().get();
		TestSupport.settle();
		return dic;
	}

	/** Picks through DicMultiActivity as the form starts it: a first-level row, then one of its children. */
	private void pick(Activity form, int field, int top, int child) throws Exception {
		DicMultiActivity dic = openPicker(form, field);
		ListView rows = (ListView) dic.findViewById(R.id.listViewDic);
		// The first click replaces the rows with that entry's children, and settling lets them
		// load before the child click finishes the picker.
		clickRow(rows, top);
		TestSupport.settle();
		clickRow(rows, child);
		assertTrue(dic.isFinishing());
		// The picker's code and intent are handed to the form against the request it made, as
		// Android would deliver them.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), shadowOf(dic).getResultCode(), shadowOf(dic).getResultIntent());
	}

	private void date(Activity form, int field, int year, int month, int day) {
		form.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month passed to updateDate is zero-based: (2015, 2, 1) is 1 March 2015, which the
		// form stores as 20150301.
		dialog.updateDate(year, month, day);
		answer(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The fields a unit with an inner legal person needs, the economic type typed as the picker returns it. */
	private static void fillInnerUnit(Activity form, String name, String legal) {
		type(form, R.id.editTextUnitAddr, "解放路1号");
		type(form, R.id.editTextUnitName, name);
		type(form, R.id.textViewEconomicType, "110 国有全资");
		type(form, R.id.editTextLegalName, legal);
		type(form, R.id.editTextLegalCard, "11010519491231002X");
	}

	private void save(Activity form, String message) throws Exception {
		shadowOf(form).clickMenuItem(R.id.save_menu_save);
		TestSupport.settle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static String message() {
		// Throws ClassCastException if the newest dialog is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private List<UnitInfo> stored() throws Exception {
		DBHelper db = new DBHelper(DBHelper.DB_UNIT);
		try {
			// Ordering by unit_name uses SQLite's byte-wise default collation, so "Sea Hotel"
			// comes before "城东旅社".
			return db.getDao(UnitInfo.class).queryBuilder().orderBy("unit_name", true).query();
		} finally {
			// The helper is closed in finally, even when the query throws, for example after the
			// table has been dropped.
			db.close();
		}
	}

	/** A unit as the form stores it; a surname makes the legal person foreign. Later ids list first. */
	private void store(String id, String user, String name, String legal, String surname) throws Exception {
		UnitInfo u = new UnitInfo();
		u.id = id;
		u.inputUserId = user;
		u.inputTime = id;
		u.unitName = name;
		u.unitAddr = "解放路1号";
		u.economicType = "110 国有全资";
		u.industryType = "H 批发和零售业";
		u.unitType = "130 招待所";
		u.startDate = "20150301";
		u.isImportant = "0";
		// A non-empty surname gives legalStatus "1", firstName JOHN and no legal card, which the
		// list shows as 法人:JOHN.SMITH. An empty surname gives "0" and the inner legal name.
		u.legalStatus = surname.length() > 0 ? "1" : "0";
		u.legalName = legal;
		u.legalCard = legal.length() > 0 ? "11010519491231002X" : "";
		u.surname = surname;
		u.firstName = surname.length() > 0 ? "JOHN" : "";
		DBHelper db = new DBHelper(DBHelper.DB_UNIT);
		db.getDao(UnitInfo.class).create(u);
		db.close();
	}

	@Test
	public void listShowsOwnUnitsAndSearchNarrowsIt() throws Exception {
		// U3 is stored under user 01, while the form stores the recorder's units under 00, and the
		// list leaves U3 out.
		store("U1", "00", "城东旅社", "张三", "");
		store("U2", "00", "Sea Hotel", "", "SMITH");
		store("U3", "01", "城西旅社", "", "SMITH");
		openUnitsTab();
		assertEquals("Sea Hotel 法人:JOHN.SMITH\n城东旅社 法人:张三\n", rows());

		// A lower-case "smith" still finds SMITH, so the legal-name search is case-insensitive.
		assertEquals("Sea Hotel 法人:JOHN.SMITH\n", search("", "smith"));
		assertEquals("城东旅社 法人:张三\n", search("旅社", ""));
		// When both fields are set, a unit must match both, and here none does.
		assertEquals("", search("旅社", "smith"));
		// A part of the legal name, "张", is enough for a match.
		assertEquals("城东旅社 法人:张三\n", search("", "张"));
	}

	/** Long-presses the first row and chooses 删除 in its menu; the confirmation is then shown. */
	private void askToDeleteFirstRow() {
		ListView view = list.getListView();
		list.onItemLongClick(view, view.getAdapter().getView(0, null, view), 0, 0);
		// The long press comes first, and the context item is then sent for that row.
		list.onContextItemSelected(new RoboMenuItem(6));
	}

	private String search(String unitName, String legalName) throws Exception {
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_search));
		Intent request = shadowOf(main).getNextStartedActivity();
		SearchUnitActivity search = Robolectric.buildActivity(SearchUnitActivity.class, request).setup().get();
		type(search, R.id.editTextUnitName, unitName);
		type(search, R.id.editTextLegalName, legalName);
		shadowOf(search).clickMenuItem(R.id.search_menu_ok);
		assertTrue(search.isFinishing());
		// The search result is delivered to main, the fragment's host, which then reloads the
		// list.
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TestSupport.settle();
		return rows();
	}

	@Test
	public void addsInnerAndForeignUnitsThatTheListShows() throws Exception {
		openUnitsTab();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		Intent request = shadowOf(main).getNextStartedActivity();
		UnitInfoActivity form = openForm(request);

		type(form, R.id.editTextUnitName, "城东旅社");
		type(form, R.id.editTextUnitAddr, "解放路1号");
		// Economic type row 0, child 0 is stored as "110 国有全资", and unit type row 0, child 2 as
		// "130 招待所".
		pick(form, R.id.textViewEconomicType, 0, 0);
		type(form, R.id.editTextLegalName, "张三");
		type(form, R.id.editTextLegalCard, "11010519491231002X");
		pick(form, R.id.textViewUnitType, 0, 2);
		date(form, R.id.textViewStartDate, 2015, 2, 1);
		// Month 11 is December, so this date is stored as 20301231.
		date(form, R.id.textViewLicenseEndDate, 2030, 11, 31);
		save(form, "商业网点信息保存成功");
		// A successful add empties the form for the next unit instead of closing it.
		assertEquals("", text(form, R.id.editTextUnitName));

		type(form, R.id.editTextUnitName, "Sea Hotel");
		type(form, R.id.editTextUnitAddr, "海滨路2号");
		// Row 2, child 2 is stored as "330 外商独资", and unit type row 1, child 4 as "250 网吧".
		pick(form, R.id.textViewEconomicType, 2, 2);
		form.findViewById(R.id.checkBoxIsForeign).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.linearLayoutInner).getVisibility());
		// The card and names are typed in lower case but come back upper-cased: E1234567 and
		// JOHN.SMITH. The card type is not set here, yet it is stored as "414 普通护照".
		type(form, R.id.editTextForeignCard, "e1234567");
		type(form, R.id.editTextSurname, "smith");
		type(form, R.id.editTextFirstName, "john");
		pick(form, R.id.textViewUnitType, 1, 4);
		date(form, R.id.textViewLicenseStartDate, 2020, 0, 5);
		save(form, "商业网点信息保存成功");

		back(form);
		// Back asks for confirmation, and the positive answer finishes the form.
		answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		// The result is passed with no data, and the list reloads either way.
		shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), null);
		TestSupport.settle();
		// The order of the two new rows is not checked, so they are sorted before comparing.
		String[] anyOrder = rows().split("\n");
		Arrays.sort(anyOrder);
		assertEquals("[Sea Hotel 法人:JOHN.SMITH, 城东旅社 法人:张三]", Arrays.toString(anyOrder));

		List<UnitInfo> units = stored();
		UnitInfo sea = units.get(0), inner = units.get(1);
		assertEquals("330 外商独资|250 网吧|1|414 普通护照|E1234567|20200105", sea.economicType + "|" + sea.unitType
				+ "|" + sea.legalStatus + "|" + sea.cardType + "|" + sea.foreignCard + "|" + sea.licenseStartDate);
		// Neither the industry type "I 住宿和餐饮业" nor the user "00" is entered by the test; both come
		// from the form and the logged-in recorder.
		assertEquals("110 国有全资|130 招待所|0|I 住宿和餐饮业|20150301|20301231|00", inner.economicType + "|" + inner.unitType
				+ "|" + inner.legalStatus + "|" + inner.industryType + "|" + inner.startDate + "|" + inner.licenseEndDate
				+ "|" + inner.inputUserId);
	}

	@Test
	public void saveStopsOnMissingUnitNameOrInvalidLegalId() throws Exception {
		openUnitsTab();
		UnitInfoActivity form = openAddForm();
		type(form, R.id.editTextUnitAddr, "解放路1号");
		type(form, R.id.textViewEconomicType, "110 国有全资");
		type(form, R.id.editTextLegalName, "张三");
		// This card differs from the one used elsewhere only in its last character, and the second
		// save rejects it.
		type(form, R.id.editTextLegalCard, "110105194912310021");
		// The missing name is reported first, even though the card is also invalid.
		save(form, "请填写单位名称!");
		type(form, R.id.editTextUnitName, "城东旅社");
		save(form, "法人身份证号输入有误!");
		// Neither refused save wrote a row.
		assertEquals(0, stored().size());
	}

	@Test
	public void failedSaveIsReportedAndKeepsTheForm() throws Exception {
		openUnitsTab();
		// the id counter goes back (as when the app's data is cleared) while unit.db keeps a unit
		store(AddUnitThread.crateUnitId(), "00", "城东旅社", "张三", "");
		SharedPreferences counter = main.getSharedPreferences(Settings.SP_GUID, 0);
		// With the counter one step back, the form's save is expected to fail and the stored unit
		// stays the only row.
		counter.edit().putInt("people_id", counter.getInt("people_id", 0) - 1).commit();

		UnitInfoActivity form = openAddForm();
		fillInnerUnit(form, "城西旅社", "李四");
		shadowOf(form).clickMenuItem(R.id.save_menu_save);
		TestSupport.settle();
		assertEquals("商业网点信息保存失败!", message());
		// The failed save leaves the typed values in the form.
		assertEquals("城西旅社", text(form, R.id.editTextUnitName));
		assertEquals(1, stored().size());
	}

	@Test
	public void failedEditAndDeleteAreReportedAndKeepThePhoto() throws Exception {
		store("U1", "00", "城东旅社", "张三", "");
		// The photo file is named after the unit id; the test checks that a failed delete leaves
		// it in place.
		File photo = new File(MyDevice.getExStoragePath() + "iPeople/photos/U1.jpg");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());
		openUnitsTab();
		clickRow(list.getListView(), 0);
		UnitInfoActivity form = openForm(shadowOf(main).getNextStartedActivity());
		// Dropping the table after the form has loaded makes both the later save and the later
		// delete fail.
		sql(DBHelper.DB_UNIT, "DROP TABLE unit");

		shadowOf(form).clickMenuItem(R.id.edit_menu_edit);
		type(form, R.id.editTextUnitName, "城东宾馆");
		shadowOf(form).clickMenuItem(R.id.save_menu_save);
		TestSupport.settle();
		assertEquals("商业网点信息保存失败!", message());
		// A failed edit keeps the form open, unlike a successful one.
		assertFalse(form.isFinishing());

		// The list fragment is still live, so the delete runs from the tab while the form is open.
		askToDeleteFirstRow();
		answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		TestSupport.settle();
		assertEquals("删除商业网点信息失败!", message());
		assertTrue(photo.exists());
	}

	@Test
	public void detailsShowEvenWithoutAnIndustryList() throws Exception {
		store("U1", "00", "城东旅社", "张三", "");
		// With the industry dictionary emptied, the form still fills its text fields from the
		// stored unit.
		sql(DBHelper.DB_DIC, "DELETE FROM dic WHERE type = 'industry_type'");
		TestSupport.loginAsRecorder();
		UnitInfoActivity form = openForm(new Intent(RuntimeEnvironment.getApplication(), UnitInfoActivity.class).putExtra("unitId", "U1"));
		assertEquals("城东旅社|张三", text(form, R.id.editTextUnitName) + "|" + text(form, R.id.editTextLegalName));
	}

	@Test
	public void screensLeftBeforeTheirThreadsAnswerStayQuiet() throws Exception {
		// an add form started with no extras at all; the unit is saved after it is gone
		TestSupport.loginAsRecorder();
		ActivityController<UnitInfoActivity> screen = Robolectric.buildActivity(UnitInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UnitInfoActivity.class)).setup();
		TestSupport.settle();
		UnitInfoActivity form = screen.get();
		// A form started without extras is in add mode, shown by the 新增 subtitle.
		assertEquals("新增", form.getSupportActionBar().getSubtitle());
		fillInnerUnit(form, "城东旅社", "张三");
		shadowOf(form).clickMenuItem(R.id.save_menu_save);
		// The save thread is joined, and the form is destroyed before the main looper runs the
		// thread's reply, so that reply meets a destroyed form.
		TestSupport.joinAppThreads();
		screen.destroy();
		ShadowLooper.idleMainLooper();
		assertEquals("城东旅社", stored().get(0).unitName);

		// the list is closed while a delete runs; the unit is deleted all the same. The app's
		// threads wait for ORMLite's DAO lock until the screen is gone.
		openUnitsTab();
		askToDeleteFirstRow();
		synchronized (DaoManager.class) {
			answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
			mainScreen.destroy();
		}
		// Once the lock is released, the delete thread finishes and its reply runs with no screen
		// left. The row is gone regardless.
		TestSupport.joinAppThreads();
		ShadowLooper.idleMainLooper();
		assertEquals(0, stored().size());

		// details whose dictionary and unit reads fail answer a closed form
		sql(DBHelper.DB_DIC, "DROP TABLE dic");
		sql(DBHelper.DB_UNIT, "DROP TABLE unit");
		synchronized (DaoManager.class) {
			Robolectric.buildActivity(UnitInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					UnitInfoActivity.class).putExtra("unitId", "U1")).setup().destroy();
		}
		TestSupport.joinAppThreads();
		// This part makes no assertion: it passes when running the posted replies throws nothing.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pickerBackReturnsToTheFirstLevel() throws Exception {
		openUnitsTab();
		DicMultiActivity dic = openPicker(openAddForm(), R.id.textViewEconomicType);
		ListView rows = (ListView) dic.findViewById(R.id.listViewDic);
		clickRow(rows, 1);
		TestSupport.settle();
		// The first-level list has 3 rows, and the second row opens 5 children.
		assertEquals(5, rows.getAdapter().getCount());
		// Back at the child level goes up one level and leaves the picker open.
		back(dic);
		TestSupport.settle();
		assertFalse(dic.isFinishing());
		assertEquals(3, rows.getAdapter().getCount());

		clickRow(rows, 2);
		TestSupport.settle();
		// The on-screen back button also returns to the 3 first-level rows.
		dic.findViewById(R.id.buttonBack).performClick();
		TestSupport.settle();
		assertEquals(3, rows.getAdapter().getCount());
		back(dic);
		// Back at the first level closes the picker with RESULT_CANCELED.
		assertTrue(dic.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dic).getResultCode());
	}

	@Test
	public void pickersClosedWhileLoadingStayQuiet() throws Exception {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so each load executes only after its picker
		// is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent request = new Intent().putExtra("dicName", "economic_type").putExtra("dicTitle", "请选择经济类型");
		Robolectric.buildActivity(DicMultiActivity.class, request).setup().destroy();
		Robolectric.buildActivity(DicActivity.class, request).setup().destroy();
		// Each picker queued exactly one load.
		assertEquals(2, loads.size());
		for (Runnable load : loads) {
			// The loads run against destroyed pickers; the test passes if nothing throws.
			load.run();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void detailsShowTheUnitAndEditSavesChanges() throws Exception {
		store("U1", "00", "城东旅社", "张三", "");
		openUnitsTab();
		clickRow(list.getListView(), 0);
		Intent request = shadowOf(main).getNextStartedActivity();
		UnitInfoActivity form = openForm(request);
		// The stored start date 20150301 is shown as 2015-03-01.
		assertEquals("城东旅社|张三|110 国有全资|130 招待所|2015-03-01", text(form, R.id.editTextUnitName) + "|"
				+ text(form, R.id.editTextLegalName) + "|" + text(form, R.id.textViewEconomicType) + "|"
				+ text(form, R.id.textViewUnitType) + "|" + text(form, R.id.textViewStartDate));
		Spinner industry = (Spinner) form.findViewById(R.id.spinnerIndustryType);
		// The spinner selects the entry whose id "H" is the first part of the stored "H 批发和零售业".
		assertEquals("H", ((DicInfo) industry.getSelectedItem()).id);
		// Details open read-only: neither the name field nor the spinner is enabled.
		assertFalse(form.findViewById(R.id.editTextUnitName).isEnabled() || industry.isEnabled());

		// cancel leaves edit mode and shows the saved unit again
		shadowOf(form).clickMenuItem(R.id.edit_menu_edit);
		type(form, R.id.editTextUnitName, "城东宾馆");
		shadowOf(form).clickMenuItem(R.id.save_menu_cancel);
		assertEquals("城东旅社", text(form, R.id.editTextUnitName));
		assertFalse(form.findViewById(R.id.editTextUnitName).isEnabled());

		shadowOf(form).clickMenuItem(R.id.edit_menu_edit);
		assertTrue(form.findViewById(R.id.editTextUnitName).isEnabled() && industry.isEnabled());
		type(form, R.id.editTextUnitName, "城东宾馆");
		save(form, "商业网点信息保存成功");
		// A successful edit finishes the form, whereas a successful add clears it.
		assertTrue(form.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(form).getResultCode(), null);
		TestSupport.settle();
		assertEquals("城东宾馆 法人:张三\n", rows());
	}

	@Test
	public void deleteRemovesTheUnit() throws Exception {
		store("U1", "00", "城东旅社", "张三", "");
		openUnitsTab();
		askToDeleteFirstRow();
		answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		TestSupport.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, both the list and the table are empty.
		assertEquals("", rows());
		assertEquals(0, stored().size());
	}
}
