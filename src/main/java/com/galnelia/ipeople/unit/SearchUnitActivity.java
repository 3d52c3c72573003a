/*
 * Shows a search form with unit-name and legal-name fields, filled from the launching Intent, and
 * returns the entered values to the caller as an activity result. OK returns RESULT_OK with both
 * values, Back or Cancel returns RESULT_CANCELED, and Clear only empties the fields without
 * closing.
 */
package com.galnelia.ipeople.unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.R;

import java.util.Locale;

public class SearchUnitActivity extends BaseActivity {
	
	// 缓存
	private EditText editTextUnitName  = null;
	private EditText editTextLegalName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setView must run before init, because init writes into the EditText fields that setView
		// looks up.
		setView();
		
		init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(R.string.title_unit);
		getSupportActionBar().setSubtitle(R.string.title_search);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here and reported as a cancel, so the caller gets no Intent data.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent data = null;
		switch ( item.getItemId() ) {
			case R.id.search_menu_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case R.id.search_menu_ok:
				data = new Intent();
				// Values are trimmed and upper-cased with Locale.ENGLISH, so the casing does not
				// depend on the device locale; " acme ltd " comes back as "ACME LTD".
				data.putExtra("unitName",  editTextUnitName.getText().toString().trim().toUpperCase(Locale.ENGLISH));
				data.putExtra("legalName",  editTextLegalName.getText().toString().trim().toUpperCase(Locale.ENGLISH));
				setResult(RESULT_OK, data);
				finish();
				break;
				
			case R.id.search_menu_clear:
				// Clears both fields but leaves the screen open, so the user can type new
				// criteria.
				editTextUnitName.setText("");
				editTextLegalName.setText("");
				break;
		}
		return super.onOptionsItemSelected(item);
	}



	private void setView() {
		setContentView(R.layout.activity_unit_search);
		
		editTextUnitName  = (EditText)findViewById(R.id.editTextUnitName);
		editTextLegalName = (EditText)findViewById(R.id.editTextLegalName);
	}
	
	private void init() {
		Intent data = getIntent();
		if ( data != null ) {
			editTextUnitName.setText(data.getExtras().getString("unitName"));
			editTextLegalName.setText(data.getExtras().getString("legalName"));
		}
	}


	
}
