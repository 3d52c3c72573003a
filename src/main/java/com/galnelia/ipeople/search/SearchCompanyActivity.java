/*
 * Shows a search form with a name field and an ID card number field, prefilled from the "name" and
 * "cardId" extras of the launching intent, and hands the entered criteria back to the caller as an
 * activity result. The OK menu item returns both values trimmed with RESULT_OK. Back and Cancel
 * return RESULT_CANCELED with no data, and Clear only empties the fields. onCreate must run
 * setView before init, since init writes into the views that setView looks up.
 */
package com.galnelia.ipeople.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.R;

public class SearchCompanyActivity extends BaseActivity {
	
	private EditText editTextName = null;
	private EditText editTextCardId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Runs on every return to the foreground, so the unit title and search subtitle are
	    // reapplied each time.
	    getSupportActionBar().setTitle(R.string.title_unit);
	    getSupportActionBar().setSubtitle(R.string.title_search);
	}
	
	// 处理返回键按下
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}

	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.search_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	// 处理返回的菜单项
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case R.id.search_menu_ok: {
			Intent i = new Intent();
			i.putExtra("cardId", editTextCardId.getText().toString().trim());
			i.putExtra("name", editTextName.getText().toString().trim());
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		
		case R.id.search_menu_clear: {
			// 清空输入
			editTextName.setText("");
			editTextCardId.setText("");
			break;
		}
		
		case R.id.search_menu_cancel: {
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		}
	    
	    return super.onOptionsItemSelected(item);
	}
	
	private void setView() {
		setContentView(R.layout.activity_search);
		
		// 设置界面内容
		editTextCardId = (EditText) findViewById(R.id.editTextCardId);
		editTextName = (EditText) findViewById(R.id.editTextName);
	}
	
	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra is read as null, which the EditText shows as an empty field.
			editTextName.setText(intent.getExtras().getString("name"));
			editTextCardId.setText(intent.getExtras().getString("cardId"));
		}
	}
}
