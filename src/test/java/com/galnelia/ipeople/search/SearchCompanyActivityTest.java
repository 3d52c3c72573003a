/*
 * Drives SearchCompanyActivity under Robolectric. The test starts it with name and cardId extras
 * and checks that the name field is prefilled. It then empties the form through the clear menu
 * item, types new values and confirms with OK. Finally it reads the result the finished activity
 * set, which shows the name returned trimmed and the card number returned as typed.
 */
package com.galnelia.ipeople.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchCompanyActivityTest extends AppTest {

	@Test
	public void searchFormReturnsNameAndIdNumber() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCompanyActivity.class)
				.putExtra("name", "李三").putExtra("cardId", "");
		// setup() takes the activity through create, start and resume, so its views and options
		// menu exist before findViewById and clickMenuItem are used.
		SearchCompanyActivity activity = Robolectric.buildActivity(SearchCompanyActivity.class, intent).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.editTextName);
		EditText cardId = (EditText) activity.findViewById(R.id.editTextCardId);
		assertEquals("李三", name.getText().toString());

		shadowOf(activity).clickMenuItem(R.id.search_menu_clear);
		assertEquals("", name.getText().toString());
		// The surrounding spaces are typed on purpose: the check below expects "王五", so the
		// returned name has been trimmed.
		name.setText(" 王五 ");
		cardId.setText("110101198408070012");
		shadowOf(activity).clickMenuItem(R.id.search_menu_ok);

		// By this point OK has finished the activity, and its shadow holds the result code and
		// intent it set.
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("王五", shadow.getResultIntent().getStringExtra("name"));
		assertEquals("110101198408070012", shadow.getResultIntent().getStringExtra("cardId"));
	}
}
