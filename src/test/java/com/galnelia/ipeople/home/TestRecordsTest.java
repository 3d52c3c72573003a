/*
 * Checks the home tab's test button. A blank row count is refused with a toast. A count of 3 makes
 * three people and three workers, reported by a dialog and by the home tab's pending counts.
 */
package com.galnelia.ipeople.home;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;
import com.galnelia.ipeople.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TestRecordsTest extends AppTest {

	private String count(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void testButtonMakesThatManyPeopleAndWorkers() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		EditText rows = (EditText) activity.findViewById(R.id.editTextMakeRownum);

		// A lone space gets the same toast as an empty field.
		rows.setText(" ");
		activity.findViewById(R.id.buttonTest).performClick();
		assertEquals("请输入生成记录总数!", ShadowToast.getTextOfLatestToast());

		rows.setText("3");
		activity.findViewById(R.id.buttonTest).performClick();
		// The records are made on the app's threads, so settle waits for them and for the posted
		// dialog before the counts are read.
		TestSupport.settle();
		assertEquals("数据生成完毕!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("3", count(activity, R.id.textViewPeopleCount));
		assertEquals("3", count(activity, R.id.textViewWorkerCount));
	}
}
