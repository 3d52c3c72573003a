/*
 * Two-level picker over dic.db: the top level lists entries of the requested type whose ids end in
 * "00", and tapping one lists its children, whose ids share its first character. The level field
 * decides both what the background query selects and what a tap does. The back button and the back
 * key both return to the top level. A chosen entry goes back to the caller as "value" with
 * RESULT_OK.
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
import android.widget.Button;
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

public class DicMultiActivity extends Activity implements View.OnClickListener {
	private final int LEVEL_SUP=1;
	private final int LEVEL_SUB=2;
	private ListView listView=null;
	private Button buttonBack = null;
	/**
	 * Starts at the top level; BindListTask chooses its query branch from this value when it runs.
	 */
	private int level=LEVEL_SUP;
	/**
	 * First character of the tapped top-level entry, used as the id prefix for the child query.
	 */
	private String parentType="";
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

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the child level, back reloads the top level and hides the button; only at the top
			// level is the result marked as cancelled.
			if(this.level==LEVEL_SUB){
				this.level=LEVEL_SUP;
				this.bindList();
				buttonBack.setVisibility(View.GONE);
				return true;
			}else{
				this.setResult(Activity.RESULT_CANCELED);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonBack:
				level=LEVEL_SUP;
				this.bindList();
				buttonBack.setVisibility(View.GONE);
				break;
		}
	}
	private void setView(){
		this.setContentView(R.layout.activity_list_dic);
		dicName=this.getIntent().getExtras().getString("dicName");
		dicTitle=this.getIntent().getExtras().getString("dicTitle");
		this.setTitle(dicTitle);
	
		this.listView=(ListView)this.findViewById(R.id.listViewDic);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String value = ((TextView) view.findViewById(R.id.textViewDic)).getText().toString();
				// Child entries, and any top-level entry whose text contains 其他, are returned at
				// once instead of opening a child level.
				if (level == LEVEL_SUB || value.contains("其他")) {
					Intent intent = new Intent();
					intent.putExtra("value", value);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// The text needs more than one character so that substring(0, 1) has a prefix
					// to take; tapping "100 A" sets parentType to "1".
					if (level == LEVEL_SUP && value.trim().length() > 1) {
						level = LEVEL_SUB;
						parentType = value.substring(0, 1);
						bindList();
						buttonBack.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		this.buttonBack = (Button) this.findViewById(R.id.buttonBack);

		this.buttonBack.setOnClickListener(this);
		// level is still LEVEL_SUP here, so the button starts hidden.
		if (level == LEVEL_SUP) {
			buttonBack.setVisibility(View.GONE);
		} else if (level == LEVEL_SUB) {
			buttonBack.setVisibility(View.VISIBLE);
		}
	}
	private void init(){
		// Built before bindList because onPreExecute shows it.
		progressDlg = new ProgressDialog(DicMultiActivity.this);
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
				if (level == LEVEL_SUP) {
					// Top level: ids matching %00, that is, ending in 00, limited to dicName's
					// type.
					qb.where().like("id", "%00").and().eq("type", dicName);
					qb.orderBy("id", true);
				} else if (level == LEVEL_SUB) {
					// Child level: same type, ids starting with parentType but not the parent's
					// own id; with parentType "1" this keeps "101" and "102" but drops "100".
					qb.where().eq("type", dicName).and()
							.like("id", parentType + "%").and()
							.ne("id", parentType + "00");
					qb.orderBy("id", true);
				}

				List<DicInfo> list = qb.query();

				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", list.get(i).id);
					// The displayed text starts with the id, which the click handler depends on
					// when it takes the first character as parentType.
					map.put("name", list.get(i).id + " " + list.get(i).name);
					data.add(map);
				}

				adapter = new SimpleAdapter(DicMultiActivity.this, data,
						R.layout.item_list_dic, new String[] { "name", "id" },
						new int[] { R.id.textViewDic, R.id.textViewKey });

			} catch (Exception e) {
				// A failed query leaves adapter null, so the previous list stays on screen while
				// the dialog closes.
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
