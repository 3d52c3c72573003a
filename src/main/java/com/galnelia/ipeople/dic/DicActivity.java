/*
 * Single-level picker over a dictionary table: it queries dic.db on a background task for rows of
 * the requested type and lets the user tap one to return it. onCreate must run setView before
 * init, because init starts the task and the task's completion writes into listView. The shared
 * progress dialog is shown while loading and dismissed when loading completes or when the activity
 * is destroyed.
 */
package com.galnelia.ipeople.dic;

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
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicActivity extends Activity{
	private ListView listView=null;
	private String dicName="";
	private String dicTitle="";
	private ProgressDialog progressDlg=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		init();
	}
	@Override
	public void onDestroy(){
		if(progressDlg!=null){
			progressDlg.dismiss();
			progressDlg=null;
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back marks the result as cancelled before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);

	}
	private void setView(){
		this.setContentView(R.layout.activity_list_dic);
		// The caller must supply dicName, the type value the query filters on, and dicTitle for
		// the window title.
		dicName=this.getIntent().getExtras().getString("dicName");
		dicTitle=this.getIntent().getExtras().getString("dicTitle");
		this.setTitle(dicTitle);
		// This picker has no parent level, so the back button in the shared layout is hidden.
		this.findViewById(R.id.buttonBack).setVisibility(View.GONE);
		this.listView=(ListView)this.findViewById(R.id.listViewDic);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The returned value is the displayed "id name" text, not the id alone.
				String value = ((TextView) view.findViewById(R.id.textViewDic))
						.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("value", value);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});
	}
	private void init(){
		// Created before bindList because onPreExecute shows this dialog.
		progressDlg = new ProgressDialog(DicActivity.this);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		this.bindList();
	}
	private void bindList(){
		BindListTask task = new BindListTask(this);
		try {
			task.execute();
		} catch (Exception e) {
			MyLog.error("DicMultiActivity->bindList()" + e.getMessage());
		}
	}
	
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
				db = new DBHelper("dic.db");
				Dao<DicInfo, String> dao = db.getDao(DicInfo.class);
				QueryBuilder<DicInfo, String> qb = dao.queryBuilder();
				qb.where().eq("type", dicName);
				qb.orderBy("id", true);

				// Returns the rows whose type equals dicName, ascending by id; an empty result
				// still produces an empty adapter.
				List<DicInfo> list = qb.query();

				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", list.get(i).id);
					// The name column shows the id and the name separated by a space, so id 01
					// with name A becomes "01 A".
					map.put("name", list.get(i).id + " " + list.get(i).name);
					data.add(map);
				}

				adapter = new SimpleAdapter(DicActivity.this, data,
						R.layout.item_list_dic, new String[] { "name", "id" },
						new int[] { R.id.textViewDic, R.id.textViewKey });

			} catch (Exception e) {
				// On an error adapter stays null, so onPostExecute leaves the list untouched and
				// only dismisses the dialog.
				MyLog.error("BindListTask->doInBackground()" + e.getMessage());
			} finally {
				if (db != null) db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onDestroy nulls the dialog; a task that ends after it has no screen to fill.
			if (progressDlg == null) return;
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
			progressDlg.dismiss();
		}
	}
}
