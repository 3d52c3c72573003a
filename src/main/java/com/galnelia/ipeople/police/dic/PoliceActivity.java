/*
 * Shows a picker list of users from people.db, excluding ids '0' and '00' and sorted by id, and
 * returns the tapped one to the caller. onCreate builds the layout and click handler, then init
 * prepares a spinner dialog and starts BindListTask. The task queries on a background thread,
 * turns each user into a map for a SimpleAdapter, and attaches the adapter on the UI thread. A tap
 * reads the user's fields back from the row's text views, rebuilds a UserInfo, and returns it as
 * JSON in the "value" extra with RESULT_OK; Back returns RESULT_CANCELED. The map keys and view
 * ids in doInBackground must stay in step with the view ids read in onItemClick.
 */
package com.galnelia.ipeople.police.dic;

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
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.galnelia.utils.MyText;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoliceActivity extends Activity {

	// 绑定到表单上的ListView
	private ListView listView = null;

	// 进度条和进度提示文字
	private ProgressDialog progressDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView();

		init();
	}

	@Override
	public void onDestroy() {
		// Nulling the dialog is what lets onPostExecute tell that the activity is already gone.
		if (progressDlg != null) {
			progressDlg.hide();
			progressDlg.dismiss();
			progressDlg = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the result code is set; returning super's result keeps the normal Back handling
		// that closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			setResult(RESULT_CANCELED);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 组织表单
	 */
	private void setView() {
		// 主界面
		setContentView(R.layout.activity_list_dic);

		// 界面标题
		setTitle("\u9009\u62e9\u5730\u5740");

		// 按钮停用，设置为不可见
		View buttonBack = findViewById(R.id.buttonBack);
		// Gone rather than invisible, so the button takes no layout space.
		buttonBack.setVisibility(View.GONE);

		// 绑定ListView
		listView = (ListView) findViewById(R.id.listViewDic);

		// 列表项事件处理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 字典数据组合值
				String value = ((TextView) view.findViewById(R.id.textViewDic))
						.getText().toString();

				String id_value = ((TextView) view.findViewById(R.id.textViewTableId))
						.getText().toString();
				
				String orgId_value = ((TextView) view.findViewById(R.id.textViewOrgId))
						.getText().toString();
				
				String orgName_value = ((TextView) view.findViewById(R.id.textViewOrgName))
						.getText().toString();
				
				UserInfo policeInfo = new UserInfo();
				policeInfo.policeId = MyText.getLeftStr(value, " ");
				policeInfo.name = MyText.getRightStr(value, " ");
				policeInfo.orgId = orgId_value;
				policeInfo.id= id_value;
				policeInfo.orgName=orgName_value;

				// value is reused to hold the JSON of the rebuilt UserInfo sent back to the
				// caller.
				value = MyJson.toJson(policeInfo);
				// 将本页面调用时的结果返回
				Intent intent = new Intent();
				intent.putExtra("value", value);
				setResult(RESULT_OK, intent);

				// 退出本页面
				finish();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 初始化进度对话框
		progressDlg = new ProgressDialog(this);
		// Indeterminate spinner with no progress numbers; touches outside it do not dismiss it
		// while the list loads.
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// 绑定ListView内容
		bindList();
	}

	/**
	 * 绑定ListView内容
	 */
	private void bindList() {
		BindListTask bindListTask = new BindListTask(this);
        try{
		// Called from onCreate on the UI thread, where AsyncTask.execute must be called.
		bindListTask.execute();
        }catch (Exception x) {
			MyLog.error("DicMultiActivity->bindList()" + x.getMessage());
		}
	}

	/**
	 * 绑定数据
	 * 
	 */
	class BindListTask extends AsyncTask<Void, Void, Void> {

		// 绑定ListView的适配器
		private SimpleAdapter adapter = null;

		/**
		 * 构造方法
		 * 
		 * @param context
		 *            上下文Context
		 */
		public BindListTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			// 显示进度条
			progressDlg.setMessage("\u6b63\u5728\u52a0\u8f7d...");
			// The dialog stays up until onPostExecute dismisses it.
			progressDlg.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper db = null;
			try {
				// 从数据库取人员信息
				db = new DBHelper("people.db");
				Dao<UserInfo, String> dao = db.getDao(UserInfo.class);
				QueryBuilder<UserInfo, String> qb = dao.queryBuilder();
				// The same filter and order as LoadPoliceItemsThread.getPoliceWhere, keeping the
				// two reserved rows out of the list.
				qb.where().ne("id", "0").and().ne("id", "00");
				qb.orderBy("id", true);

				List<UserInfo> dicItems = qb.query();
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Each user becomes one map; "name" holds the visible "policeId name" text, and
				// the other keys fill hidden fields read back on tap.
				for (int i = 0; i < dicItems.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", dicItems.get(i).policeId);
					map.put("name", dicItems.get(i).policeId + " "
							+ dicItems.get(i).name);
					map.put("tableId", dicItems.get(i).id);
					map.put("orgId", dicItems.get(i).orgId);
					map.put("orgName", dicItems.get(i).orgName);					
					list.add(map);
				}

				// The from and to arrays pair by position: "name" to textViewDic, "id" to
				// textViewKey, "tableId" to textViewTableId, "orgId" to textViewOrgId, "orgName"
				// to textViewOrgName.
				adapter = new SimpleAdapter(PoliceActivity.this, list,
						R.layout.item_list_police, new String[] { "name", "id","tableId","orgId","orgName" },
						new int[] { R.id.textViewDic, R.id.textViewKey,R.id.textViewTableId,R.id.textViewOrgId,R.id.textViewOrgName });

			} catch (Exception x) {
				// On any failure adapter stays null, so onPostExecute leaves the list empty but
				// still dismisses the dialog.
				MyLog.error("BindListTask->doInBackground()" + x.getMessage());
			} finally {
				if (db != null)
					db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onDestroy nulls the dialog; a task that ends after it has no screen to fill.
			if (progressDlg == null) return;
			// 绑定ListView
			if (adapter != null)
				listView.setAdapter(adapter);

			// 隐藏进度条
			progressDlg.dismiss();
		}
	}
}
