/*
 * Shows every row of address.db as a list and returns the one the user taps. A background task
 * reads the rows ordered by id, turns each into a map of id and address text, and binds them to a
 * SimpleAdapter while a spinner shows. A tap reads the row's two text views and hands them back to
 * the caller as the value and id extras with RESULT_OK.
 */
package com.galnelia.ipeople.address.dic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.AddressInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressActivity extends Activity {

	private ListView listView = null;
	private ProgressDialog progressDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView();
		init();
	}

	@Override
	public void onDestroy() {
		if (progressDlg != null) {
			progressDlg.hide();
			progressDlg.dismiss();
			progressDlg = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 0 equals RESULT_CANCELED, so the caller ignores this return and keeps its
			// current address.
			setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setView() {
		this.setContentView(R.layout.activity_list_dic);
		this.setTitle("选择地址");
		// This list has no back button of its own; leaving without a choice goes through the back
		// key handled in onKeyDown.
		this.findViewById(R.id.buttonBack).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listViewDic);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The row's visible texts are the returned values: textViewDic holds the address
				// name and textViewKey the id, as mapped in doInBackground.
				String value = ((TextView) view.findViewById(R.id.textViewDic))
						.getText().toString();
				String id = ((TextView) view.findViewById(R.id.textViewKey))
						.getText().toString();							
				Intent data = new Intent();
				data.putExtra("value", value);
				data.putExtra("id", id);	
				// RESULT_OK, Standard activity result: operation succeeded.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	private void init() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bindList();
	}

	private void bindList() {
		BindListTask task = new BindListTask(this);
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.error("DicMultiActivity->bindList()" + x.getMessage());
		}
	}

	/**
	 * Runs the database read off the main thread; onPreExecute and onPostExecute run on the main
	 * thread and own the spinner.
	 */
	class BindListTask extends AsyncTask<Void, Void, Void> {

		private SimpleAdapter adapter = null;

		public BindListTask(Context context) {

		}

		@Override
		protected void onPreExecute() {
			progressDlg.setMessage("正在加载...");
			progressDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper db = null;
			try {
				db = new DBHelper("address.db");						
				QueryBuilder<AddressInfo, String> qb = (QueryBuilder<AddressInfo, String>) db
						.getDao(AddressInfo.class).queryBuilder();			
				// Sorted ascending by the id column, so the list order is stable from one opening
				// to the next.
				qb.orderBy("id", true);
				List<AddressInfo> dicItems = qb.query();			
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < dicItems.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", dicItems.get(i).id);
					map.put("name", dicItems.get(i).address);					
					list.add(map);
				}				
				// Maps the name key to textViewDic and the id key to textViewKey of
				// item_list_address. The adapter is only built here and is set on the list in
				// onPostExecute.
				adapter = new SimpleAdapter(AddressActivity.this,
						list, R.layout.item_list_address, new String[] { "name",
								"id" }, new int[] { R.id.textViewDic,
								R.id.textViewKey });
			} catch (Exception x) {
				MyLog.error("BindListTask->doInBackground()" + x.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onDestroy nulls the dialog; a task that ends after it has no screen to fill.
			if (progressDlg == null) return;
			// The adapter stays null when the read throws, which leaves the list empty, but the
			// spinner is dismissed either way.
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
			progressDlg.dismiss();
		}
	}
}
