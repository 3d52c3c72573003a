/*
 * Exercises the people tab through Robolectric as a user would. Each test starts from the home
 * screen with a logged-in recorder and opens PeopleInfoActivity from the list's menu or from a
 * row. It then fills or edits the form and hands the activity's result back to MainActivity so the
 * list reloads. Helpers fall into user steps (open, type, pick, save, click) and direct database
 * access (store, rows), which seeds records or checks what was written. request and screen hold
 * the intent and controller of the latest opened screen, so closed() and destroy() must follow the
 * open() that set them.
 */
package com.galnelia.ipeople.people;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.PhotoActivity;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.dic.DicActivity;
import com.galnelia.ipeople.home.MainActivity;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.IDCard;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.search.SearchPeopleActivity;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.TouchImageView;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyJson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static com.galnelia.ipeople.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Migrants (people tab): list and search, add with its checks, details, edit, delete, card reader, OCR, camera. */
public class PeopleTest extends AppTest {
	/**
	 * Valid 18-character card numbers; the tests expect MAN to yield "1 男" and 1980-01-01, and
	 * WOMAN to yield "2 女" and 1990-02-15.
	 */
	private static final String MAN = "110105198001010016";
	private static final String WOMAN = "320102199002150023";

	/**
	 * Controller of the main screen, kept so a test can destroy it while a thread it started is
	 * still running.
	 */
	private ActivityController<MainActivity> home;
	private MainActivity main;
	private PeopleListFragment list;
	/**
	 * Intent of the latest screen started for a result; closed() hands the answer back against it,
	 * as MainActivity would receive it.
	 */
	private Intent request;
	/**
	 * Controller of the latest PeopleInfoActivity, set in open(), used to destroy the form before
	 * its save thread answers.
	 */
	private ActivityController<PeopleInfoActivity> screen;

	@Before
	public void openPeopleTab() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
		TestSupport.settle();
		main.findViewById(R.id.textViewTabPeople).performClick();
		TestSupport.settle();
		// Relies on the people list being the second fragment the manager holds once its tab is
		// shown.
		list = (PeopleListFragment) main.getSupportFragmentManager().getFragments().get(1);
	}

	// ---- steps a user takes ----

	private PeopleInfoActivity openAdd() throws Exception {
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_addnew));
		// The list starts the form for a result; the captured intent is replayed into a new
		// activity, since Robolectric does not launch it.
		return open(shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private PeopleInfoActivity openRow(int row) throws Exception {
		ListView rows = list.getListView();
		// The row's view is built from the adapter so the click carries that row's position and
		// id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return open(shadowOf(main).getNextStartedActivityForResult().intent);
	}

	/** Back to the people tab, which reloads the list. */
	private void showList() throws Exception {
		// Switching away and back makes the people tab reload the list from the database.
		main.findViewById(R.id.textViewTabHome).performClick();
		main.findViewById(R.id.textViewTabPeople).performClick();
		TestSupport.settle();
	}

	/** Long-press on a row, then 删除 in its context menu. */
	private void longPressDelete(int row) {
		ListView rows = list.getListView();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(row, null, rows), row, row);
		// Context menu item 2 is the delete entry; its confirmation dialog is left open for the
		// caller.
		list.onContextItemSelected(new RoboMenuItem(2));
	}

	private PeopleInfoActivity open(Intent intent) throws Exception {
		request = intent;
		screen = Robolectric.buildActivity(PeopleInfoActivity.class, intent).setup();
		TestSupport.settle();
		return screen.get();
	}

	/** The activity's answer reaches the list, as MainActivity forwards it. */
	private void closed(Activity activity) throws Exception {
		// A result only counts once the activity has called finish().
		assertTrue(activity.isFinishing());
		// Forwards the result code and intent to the main screen exactly as Android would deliver
		// them.
		shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		TestSupport.settle();
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	private static void type(Activity a, int id, String value) {
		EditText field = edit(a, id);
		// Focus moves as a user's would: the invalid-card toast in
		// eachCheckStopsTheSaveWithItsMessage appears only once the name field takes focus.
		field.requestFocus();
		field.setText(value);
	}

	/** Picks a row of a DicActivity the view opens and hands its answer back. */
	private static void pick(Activity host, int viewId, int row) throws Exception {
		host.findViewById(viewId).performClick();
		// The view starts DicActivity for a result; the dictionary screen is built from that
		// intent and its chosen row returned to the host.
		Intent dicRequest = shadowOf(host).getNextStartedActivityForResult().intent;
		DicActivity dic = Robolectric.buildActivity(DicActivity.class, dicRequest).setup().get();
		TestSupport.settle();
		shadowOf((ListView) dic.findViewById(R.id.listViewDic)).performItemClick(row);
		shadowOf(host).receiveResult(dicRequest, shadowOf(dic).getResultCode(), shadowOf(dic).getResultIntent());
	}

	private static void pickDate(Activity a, int id, int year, int month, int day) throws Exception {
		a.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so (2020, 0, 5) is shown as 2020-01-05 and stored
		// as 20200105.
		picker.updateDate(year, month, day);
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private static void fill(PeopleInfoActivity info, String cardId, String name) throws Exception {
		type(info, R.id.editTextCardId, cardId);
		type(info, R.id.editTextName, name);
		type(info, R.id.editTextNowAddr, "幸福路1号");
		type(info, R.id.editTextTel, "13800000000");
		// House place row 1 is stored as "02 租赁房屋", as the add test asserts.
		pick(info, R.id.textViewHousePlace, 1);
	}

	/** Adds one person through the form and leaves it. */
	private void add(String cardId, String name) throws Exception {
		PeopleInfoActivity info = openAdd();
		fill(info, cardId, name);
		save(info);
		// The positive button of the dialog after a save leaves the form; the negative one stays
		// for the next entry.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		closed(info);
	}

	private static void save(Activity info) throws Exception {
		shadowOf(info).clickMenuItem(R.id.save_menu_save);
		TestSupport.settle();
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		TestSupport.settle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private List<String> listed() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		// A list that has no adapter yet reads as no names.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((PeopleBaseInfo) adapter.getItem(i)).name);
		}
		return names;
	}

	private static int page(Activity a) {
		// The form's pages: a failed check jumps to its field's page (0 card number, 1 address, 2
		// influx date).
		return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
	}

	// ---- stored data ----

	private static List<PeopleBaseInfo> people() throws Exception {
		return rows(PeopleBaseInfo.class);
	}

	private static List<PeopleLiveInfo> stays() throws Exception {
		return rows(PeopleLiveInfo.class);
	}

	private static <T> List<T> rows(Class<T> table) throws Exception {
		// A fresh helper per call, closed in finally, so each read sees what the app has committed
		// so far.
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		try {
			return db.getDao(table).queryForAll();
		} finally {
			db.close();
		}
	}

	private static void store(String id, String type, String user, String name, String cardId, String time) throws Exception {
		PeopleBaseInfo p = new PeopleBaseInfo();
		p.id = id;
		p.type = type;
		p.inputUserId = user;
		p.name = name;
		p.cardId = cardId;
		p.inputTime = time;
		// Every stored id also gets a stay row, whatever its type.
		PeopleLiveInfo live = new PeopleLiveInfo();
		live.personId = id;
		DBHelper db = new DBHelper(DBHelper.DB_PEOPLE);
		db.getDao(PeopleBaseInfo.class).create(p);
		db.getDao(PeopleLiveInfo.class).create(live);
		db.close();
	}

	private static String photo(String name, int width, int height) throws Exception {
		File file = new File(MyDevice.getExStoragePath() + name);
		file.getParentFile().mkdirs();
		// Writes an all-black JPEG of the given size, for tests that only need a real, decodable
		// file.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file.getPath();
	}

	// ---- jobs ----

	@Test
	public void listShowsOwnPeopleNewestFirstAndSearchNarrowsIt() throws Exception {
		// Input times decide the order: P2 (March), P3 (February), P1 (January). W1 is type "2"
		// and X1 belongs to user "0", and neither is listed.
		store("P1", "1", "00", "张三", MAN, "20240101080000");
		store("P2", "1", "00", "李四", WOMAN, "20240301080000");
		store("P3", "1", "00", "张小明", "440304197511300036", "20240201080000");
		store("W1", "2", "00", "张工", "110101200001010029", "20240401080000");
		store("X1", "1", "0", "张管理", "110101200001010029", "20240501080000");
		showList();
		assertEquals(Arrays.asList("李四", "张小明", "张三"), listed());

		search("张", "");
		assertEquals(Arrays.asList("张小明", "张三"), listed());
		// Only WOMAN's number, the one stored for 李四, contains "3201", so only that record
		// remains.
		search("", "3201");
		assertEquals(Arrays.asList("李四"), listed());
	}

	private void search(String name, String cardId) throws Exception {
		list.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_search));
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchPeopleActivity search = Robolectric.buildActivity(SearchPeopleActivity.class, request).setup().get();
		// Clearing first means only the name and card number set below narrow the list.
		shadowOf(search).clickMenuItem(R.id.search_menu_clear);
		edit(search, R.id.editTextName).setText(name);
		edit(search, R.id.editTextCardId).setText(cardId);
		shadowOf(search).clickMenuItem(R.id.search_menu_ok);
		closed(search);
	}

	@Test
	public void addingTwoPeopleFillsSexAndBirthdayAndListsBoth() throws Exception {
		PeopleInfoActivity info = openAdd();
		fill(info, MAN, "张三");
		assertEquals("1 男", text(info, R.id.editTextSex));
		assertEquals("1980-01-01", text(info, R.id.editTextBirthday));
		// Blood type row 0 is stored as "1 A型". The rank "13 群众" and the stay reason "02 务工"
		// asserted below come from defaults, since this test picks neither.
		pick(info, R.id.textViewBlood, 0);
		pickDate(info, R.id.editTextInfluxDate, 2020, 0, 5);
		assertEquals("2020-01-05", text(info, R.id.editTextInfluxDate));
		save(info);

		// keep the address part and enter the next person
		AlertDialog exit = dialog();
		((CheckBox) exit.findViewById(R.id.checkBoxIsKeep)).setChecked(true);
		// With keep checked, the negative button clears the person's fields but keeps the address
		// part for the next entry.
		click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", text(info, R.id.editTextCardId));
		assertEquals("", text(info, R.id.editTextTel));
		assertEquals("幸福路1号", text(info, R.id.editTextNowAddr));
		fill(info, WOMAN, "李梅");
		assertEquals("2 女", text(info, R.id.editTextSex));
		assertEquals("1990-02-15", text(info, R.id.editTextBirthday));
		save(info);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		closed(info);

		assertEquals(2, listed().size());
		assertTrue(listed().containsAll(Arrays.asList("张三", "李梅")));
		assertEquals(2, stays().size());
		PeopleBaseInfo first = people().get(0);
		assertEquals("19800101", first.birthday);
		assertEquals("02 租赁房屋", first.housePlace);
		assertEquals("1 A型", first.bloodType);
		assertEquals("13 群众", first.rank);
		assertEquals("20200105", stays().get(0).influxDate);
		assertEquals("02 务工", stays().get(0).stayReason);
	}

	@Test
	public void eachCheckStopsTheSaveWithItsMessage() throws Exception {
		PeopleInfoActivity info = openAdd();
		// Differs from MAN only in its last character, and the form rejects it: no sex is filled
		// and the save is refused.
		type(info, R.id.editTextCardId, "110105198001010017");
		type(info, R.id.editTextName, "王五");
		assertEquals("您输入的身份证号有误,请检查!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(info, R.id.editTextSex));
		save(info);
		assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page(info));

		edit(info, R.id.editTextCardId).setText(MAN);
		save(info);
		assertEquals("请填写现住详址!", ShadowToast.getTextOfLatestToast());
		// Each save stops at the first failing check and turns to that check's page.
		assertEquals(1, page(info));
		edit(info, R.id.editTextNowAddr).setText("幸福路1号");
		save(info);
		assertEquals("请填写联系电话!", ShadowToast.getTextOfLatestToast());
		edit(info, R.id.editTextTel).setText("13800000000");
		pick(info, R.id.textViewHousePlace, 0);

		Calendar next = Calendar.getInstance();
		// Tomorrow's date. Calendar.MONTH is 0-based like the date picker, so its values pass
		// straight through.
		next.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(info, R.id.editTextInfluxDate, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		save(info);
		assertEquals("流入日期不能晚于当前日期!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, page(info));
		// No check passed, so nothing was written.
		assertTrue(people().isEmpty());
	}

	@Test
	public void detailsShowTheSavedRecordAndEditChangesIt() throws Exception {
		PeopleInfoActivity info = openAdd();
		fill(info, MAN, "张三");
		((CheckBox) info.findViewById(R.id.checkBoxIsLease)).setChecked(true);
		type(info, R.id.editTextHouseOwner, "房东甲");
		save(info);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		closed(info);

		info = openRow(0);
		assertEquals("张三", text(info, R.id.editTextName));
		assertEquals("1 男", text(info, R.id.editTextSex));
		assertEquals("1980-01-01", text(info, R.id.editTextBirthday));
		assertEquals("幸福路1号", text(info, R.id.editTextNowAddr));
		assertEquals("02 租赁房屋", text(info, R.id.textViewHousePlace));
		assertEquals("房东甲", text(info, R.id.editTextHouseOwner));
		assertEquals(View.VISIBLE, info.findViewById(R.id.relativeLayoutLease).getVisibility());
		int[] fields = { R.id.editTextName, R.id.spinnerNation, R.id.spinnerEducation, R.id.editTextTel, R.id.spinnerStayReason,
				R.id.spinnerLeaseType };
		// Details open read-only: every listed field is disabled until the edit menu item is
		// chosen.
		for (int id : fields) {
			assertFalse(info.findViewById(id).isEnabled());
		}

		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		for (int id : fields) {
			assertTrue(info.getResources().getResourceEntryName(id), info.findViewById(id).isEnabled());
		}
		edit(info, R.id.editTextName).setText("张三丰");
		((Spinner) info.findViewById(R.id.spinnerEducation)).setSelection(2);
		// The selected dictionary entry is read before saving, since the stored value is its id
		// and name joined by a space.
		DicInfo education = (DicInfo) ((Spinner) info.findViewById(R.id.spinnerEducation)).getSelectedItem();
		save(info);
		assertEquals("流动人员信息保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		closed(info);
		assertEquals(Arrays.asList("张三丰"), listed());
		assertEquals(education.id + " " + education.name, people().get(0).education);

		// cancel: leaving edit mode keeps the record; the edit menu's cancel closes without a result
		info = openRow(0);
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		edit(info, R.id.editTextName).setText("改名");
		// Cancelling inside edit mode restores the saved name and disables the fields again,
		// without closing the screen.
		shadowOf(info).clickMenuItem(R.id.save_menu_cancel);
		assertEquals("张三丰", text(info, R.id.editTextName));
		assertFalse(info.findViewById(R.id.editTextName).isEnabled());
		shadowOf(info).clickMenuItem(R.id.edit_menu_cancel);
		// The edit menu's cancel closes without a result, so the list is not asked to reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
		assertEquals("张三丰", people().get(0).name);
	}

	@Test
	public void deleteRemovesTheRowsAndThePhoto() throws Exception {
		store("P1", "1", "00", "张三", MAN, "20240101080000");
		String photo = photo("iPeople/photos/P1.jpg", 30, 40);
		showList();
		longPressDelete(0);
		assertEquals("确定要删除【张三】的信息吗?", message());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(listed().isEmpty());
		assertTrue(people().isEmpty() && stays().isEmpty());
		// Deleting a person also removes the photo file named after the id.
		assertFalse(new File(photo).exists());
	}

	@Test
	public void aFailedWriteIsReportedAndChangesNothing() throws Exception {
		add(MAN, "张三");
		// Dropping the stay table makes every write that touches the stay part fail, while base
		// records can still be read.
		TestSupport.sql(DBHelper.DB_PEOPLE, "DROP TABLE people_live");

		PeopleInfoActivity info = openAdd();
		fill(info, WOMAN, "李梅");
		save(info);
		assertEquals("流动人员信息保存失败!", message());
		assertEquals(1, people().size());

		info = openRow(0);
		// Opening the record reports the unreadable stay part in a dialog, which must be dismissed
		// before editing.
		click(dialog(), DialogInterface.BUTTON_POSITIVE); // the stay part cannot be read
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		edit(info, R.id.editTextName).setText("张三丰");
		save(info);
		assertEquals("流动人员信息保存失败!", message());
		// A failed save keeps the form open and the stored name unchanged.
		assertFalse(info.isFinishing());
		assertEquals("张三", people().get(0).name);

		longPressDelete(0);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除流动人员信息失败!", message());
		assertEquals(1, people().size());
	}

	@Test
	public void screensLeftBeforeTheirThreadsAnswerStayClosed() throws Exception {
		add(MAN, "张三");
		// the edit is saved though the screen closed before the save thread answered
		PeopleInfoActivity info = openRow(0);
		shadowOf(info).clickMenuItem(R.id.edit_menu_edit);
		edit(info, R.id.editTextName).setText("张三丰");
		shadowOf(info).clickMenuItem(R.id.save_menu_save);
		// The form is destroyed right after save is chosen, before settle lets the save thread
		// finish.
		screen.destroy();
		TestSupport.settle();
		assertEquals("张三丰", people().get(0).name);

		longPressDelete(0);
		AlertDialog confirm = dialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time so the delete starts but its answer is still
		// pending when the home screen is destroyed.
		while (confirm.isShowing()) { // up to the button's listener, which starts the delete, and the dismiss after it
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		home.destroy();
		TestSupport.settle();
		assertTrue(people().isEmpty());
	}

	@Test
	public void anEmptyDictionaryLeavesItsSpinnerEmpty() throws Exception {
		add(MAN, "张三");
		// Empties three dictionaries after a record was saved with values from them.
		TestSupport.sql(DBHelper.DB_DIC, "DELETE FROM dic WHERE type IN ('nation', 'education', 'stay_reason')");

		PeopleInfoActivity info = openRow(0);
		assertEquals("13800000000", text(info, R.id.editTextTel));
		// With its dictionary empty, a spinner has nothing selected, even for a record that has a
		// stored value.
		assertNull(((Spinner) info.findViewById(R.id.spinnerEducation)).getSelectedItem());
		assertNull(((Spinner) info.findViewById(R.id.spinnerStayReason)).getSelectedItem());

		info = openAdd();
		info.findViewById(R.id.buttonReader).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer("李梅", WOMAN, "2", "reader"));
		assertEquals("李梅", text(info, R.id.editTextName));
		type(info, R.id.editTextNowAddr, "幸福路2号");
		type(info, R.id.editTextTel, "13900000000");
		pick(info, R.id.textViewHousePlace, 0);
		save(info);
		assertEquals(2, people().size());
		for (PeopleBaseInfo p : people()) {
			if (p.name.equals("李梅")) {
				// The nation spinner has no entries, so the new record is saved with an empty
				// nation.
				assertEquals("", p.nation);
			}
		}
	}

	@Test
	public void cardReaderFillsTheFormAndPhoto() throws Exception {
		// With activity checking on, starting an intent no app resolves fails, which the form
		// reports as no reader installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PeopleInfoActivity info = openAdd();
		info.findViewById(R.id.buttonReader).performClick();
		assertEquals("您还没有安装读卡器!", message());

		ResolveInfo reader = new ResolveInfo();
		reader.activityInfo = new ActivityInfo();
		reader.activityInfo.packageName = "com.hdty.reader";
		reader.activityInfo.name = "com.hdty.reader.ReadActivity";
		// Registers an activity for the reader's action, so the second press starts it instead of
		// showing the message.
		shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent("com.hdty.action.CVR"), reader);
		info.findViewById(R.id.buttonReader).performClick();
		Intent read = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.hdty.action.CVR", read.getAction());
		// The reader is asked not to save, so the card data comes back only in the result.
		assertFalse(read.getBooleanExtra("save", true));

		shadowOf(info).receiveResult(read, Activity.RESULT_OK, answer("李梅", WOMAN, "2", "reader"));
		assertFormHoldsTheCard(info);

		type(info, R.id.editTextNowAddr, "幸福路1号");
		type(info, R.id.editTextTel, "13800000000");
		pick(info, R.id.textViewHousePlace, 0);
		save(info);
		PeopleBaseInfo saved = people().get(0);
		// After a save from the card reader, memo is "3"; the saved record's photo is copied into
		// the photos folder under saved.photo.
		assertEquals("3", saved.memo);
		assertTrue(new File(MyDevice.getExStoragePath() + "iPeople/photos/" + saved.photo).exists());
	}

	@Test
	public void ocrAnswerOfTheNewerVersionIsDecrypted() throws Exception {
		CompanyInfo company = Settings.getCompanyInfo();
		// Permission "0" refuses OCR before any app lookup; "1" together with the installed
		// package below lets the button start it.
		company.permission = "0";
		Settings.setCompanyInfo(company);
		PeopleInfoActivity info = openAdd();
		info.findViewById(R.id.buttonOcr).performClick();
		assertEquals("该功能尚未开通", ShadowToast.getTextOfLatestToast());

		company.permission = "1";
		Settings.setCompanyInfo(company);
		PackageInfo ocrApp = new PackageInfo();
		ocrApp.packageName = "com.hdic.ci.v2.extend";
		// The package is installed with versionCode 11, and the encrypted answer below is what the
		// form decrypts for this package.
		ocrApp.versionCode = 11;
		ocrApp.applicationInfo = new ApplicationInfo();
		ocrApp.applicationInfo.packageName = ocrApp.packageName;
		shadowOf(info.getPackageManager()).installPackage(ocrApp);
		info.findViewById(R.id.buttonOcr).performClick();
		Intent ocr = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.hdty.action.CI", ocr.getAction());

		// the OCR app's part: name and number AES-encrypted with the MD5-derived key
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("CertificateRecognition".getBytes("UTF-8"))));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.substring(8, 24).getBytes("UTF-8"), "AES"));
		String name = Base64.getEncoder().encodeToString(aes.doFinal("李梅".getBytes("UTF-8")));
		String id = Base64.getEncoder().encodeToString(aes.doFinal(WOMAN.getBytes("UTF-8")));
		// the OCR app gives the sex as text only
		shadowOf(info).receiveResult(ocr, Activity.RESULT_OK, answer(name, id, "", "ocr"));
		assertFormHoldsTheCard(info);
	}

	@Test
	public void cameraPhotoIsCompressedShownZoomedAndDeleted() throws Exception {
		// A mounted external storage lets the photo click start the camera rather than refuse.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PeopleInfoActivity info = openAdd();
		ImageView image = (ImageView) info.findViewById(R.id.imageViewPhoto);
		image.performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = MyDevice.getExStoragePath() + "iPeople/temp/people.jpg";
		// The camera writes straight to the temp file whose path the form puts in EXTRA_OUTPUT.
		assertEquals(path, ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// Stands in for the camera writing a 960 by 1280 photo to that path before answering.
		photo("iPeople/temp/people.jpg", 960, 1280);
		long size = new File(path).length();
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// The form rescales the 960-wide photo to 480 wide in place, which also shrinks the file.
		assertEquals(480, BitmapFactory.decodeFile(path).getWidth());
		assertTrue(new File(path).length() < size);
		assertNotNull(image.getDrawable());
		assertEquals(View.VISIBLE, info.findViewById(R.id.imageButtonDelImg).getVisibility());

		image.performClick();
		// With a photo present, clicking the image opens PhotoActivity on the same path instead of
		// the camera.
		Intent show = shadowOf(info).getNextStartedActivity();
		assertEquals(path, show.getStringExtra("photoPath"));
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
		TouchImageView zoom = (TouchImageView) viewer.findViewById(R.id.imageViewPhoto);
		assertNotNull(zoom.getDrawable());
		float before = scale(zoom);
		pinch(zoom);
		// The pinch spreads the fingers, so the image matrix's horizontal scale must grow.
		assertTrue(scale(zoom) > before);

		info.findViewById(R.id.imageButtonDelImg).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(path).exists());
		assertEquals(View.GONE, info.findViewById(R.id.imageButtonDelImg).getVisibility());
	}

	@Test
	public void cameraAnswerWithoutAPhotoLeavesTheFormOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PeopleInfoActivity info = openAdd();
		info.findViewById(R.id.imageViewPhoto).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// the camera app says OK but wrote no photo, and decoding a missing file gives null as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		assertFalse(info.isFinishing());
		// No temp photo exists, and the form neither finishes nor crashes.
		assertFalse(new File(MyDevice.getExStoragePath() + "iPeople/temp/people.jpg").exists());
	}

	/** The answer of the card reader or OCR app: a woman's card and the photo it wrote. */
	private static Intent answer(String name, String id, String sexCode, String folder) throws Exception {
		IDCard card = new IDCard();
		card.id = id;
		card.name = name;
		card.sex = "女";
		card.sexCode = sexCode;
		card.nationCode = "03";
		card.birthday = "19900215";
		card.address = "南京市玄武区1号";
		// The card app's photo lies in its own folder; the form copies it to the temp photo
		// checked in assertFormHoldsTheCard.
		card.photoPath = photo(folder + "/photo.jpg", 102, 126);
		// The card travels as JSON in the "idcard" extra.
		return new Intent().putExtra("idcard", MyJson.toJson(card));
	}

	private static void assertFormHoldsTheCard(PeopleInfoActivity info) {
		assertEquals(WOMAN, text(info, R.id.editTextCardId));
		assertEquals("李梅", text(info, R.id.editTextName));
		assertEquals("2 女", text(info, R.id.editTextSex));
		assertEquals("1990-02-15", text(info, R.id.editTextBirthday));
		// Nation code "03" from the card selects the dictionary entry with that id.
		assertEquals("03", ((DicInfo) ((Spinner) info.findViewById(R.id.spinnerNation)).getSelectedItem()).id);
		assertEquals("南京市玄武区1号", text(info, R.id.editTextAddr));
		assertEquals(View.VISIBLE, info.findViewById(R.id.imageButtonDelImg).getVisibility());
		assertTrue(new File(MyDevice.getExStoragePath() + "iPeople/temp/people.jpg").exists());
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// MSCALE_X is the matrix's horizontal scale, which a zoom raises.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers moving apart. */
	private static void pinch(View view) {
		long t = SystemClock.uptimeMillis();
		// Each row holds the two fingers' x positions: 200 apart at the start, 40 further apart
		// each step, 320 apart at the end.
		float[][] steps = { { 60, 260 }, { 40, 280 }, { 20, 300 }, { 0, 320 } };
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, steps[0]));
		// The second finger goes down as pointer index 1, encoded in the action's pointer-index
		// bits.
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, steps[0]));
		for (int i = 1; i < steps.length; i++) {
			// Moves come 20 ms apart and all share down time t, so they form one gesture.
			view.dispatchTouchEvent(touch(t + 20 * i, MotionEvent.ACTION_MOVE, 2, steps[i]));
		}
	}

	private static MotionEvent touch(long time, int action, int count, float[] x) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x[i];
			// Both fingers stay at y 200, so only the horizontal distance changes.
			coords[i].y = 200;
		}
		// The trailing arguments are meta state, button state, x and y precision 1, device id,
		// edge flags, source and flags, all 0 apart from the precisions.
		return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
