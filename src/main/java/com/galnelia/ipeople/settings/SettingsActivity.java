/*
 * Shows the settings preference screen and carries out its actions. A confirmed activation or
 * time-sync request starts a background thread that reports back through a MyHandler bound to this
 * activity, and that handler drives one shared progress dialog and the result boxes. onCreate must
 * create both the handler and the dialog before any click, because the click listeners pass
 * myHandler to the threads and the handler calls progressDlg on the activity it references.
 */
package com.galnelia.ipeople.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.home.MyHomeFragment;
import com.galnelia.ipeople.login.LoginActivity;
import com.galnelia.ipeople.net.RegisterThread;
import com.galnelia.ipeople.net.SyncTimeThread;
import com.galnelia.ipeople.net.WebServiceThread;
import com.galnelia.ipeople.utils.AppUtil;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyIntent;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyResources;

import java.lang.ref.WeakReference;

/**
 * 设置界面Activity控制类
 */
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Created in onCreate, handed to each thread started from a confirmation, and cleared in
	 * onDestroy.
	 */
	private Handler myHandler = null;
	private ProgressDialog progressDlg = null; //进度条对话框

	/**
	 * On API 11 and above the native action bar shows the title and up arrow. Below that, a custom
	 * title is requested before super.onCreate and before the preferences add the content view,
	 * since window features cannot be requested once content exists. In both branches the OCR
	 * category is removed when no activity answers its action. The dialog is made an
	 * indeterminate, non-cancellable spinner so it stays up until a handler message dismisses it.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//在api level 11及更高版本上应用
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(MyResources.getStrings(this, R.string.app_name));
				actionBar.setSubtitle(MyResources.getStrings(this, R.string.title_settings));
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setIcon(R.drawable.ic_launcher);
			}
		} else {
			//api level 11以前版本显示自定义标题栏
			boolean isCustom = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			super.onCreate(savedInstanceState);
			if (isCustom) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topbar);
			}

			// These views come from the topbar layout, and both the up arrow and the home icon
			// only close the screen.
			TextView title = (TextView)findViewById(R.id.action_bar_title);
			title.setText(MyResources.getStrings(this, R.string.app_name));
			TextView subTitle = (TextView)findViewById(R.id.action_bar_subtitle);
			subTitle.setText(MyResources.getStrings(this, R.string.title_settings));
			ImageView back = (ImageView)findViewById(R.id.up);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageView home = (ImageView)findViewById(R.id.home);
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			addPreferencesFromResource(R.xml.preferences);
		}

		//如果系统中不存在【证件识别】组件
		if (!AppUtil.isIntentApp(this, "com.hdty.action.CI.activity")) {
			//去掉证件识别操作项
			getPreferenceScreen().removePreference(findPreference("preference_category_ocr"));
		}

		myHandler = new MyHandler(this);
		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window if the activity ends while a
		// thread still runs.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
		myHandler = null;
		super.onDestroy();
	}

	//Preference的单击事件
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Each branch only shows a box or starts work, and returning true marks every click as
		// handled, including unmatched keys.
		String key = preference.getKey();
		if (key.equals("preference_reg")) {
			MyHoloMsgBox.confirm(this, "确定要激活软件吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						//执行激活
						RegisterThread thr = new RegisterThread(myHandler);
						thr.start();
					}
				}
			});
		} else if (key.equals("preference_time")) {
			MyHoloMsgBox.confirm(this, "确定要校准时间吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						//执行校准时间
						SyncTimeThread thr = new SyncTimeThread(myHandler);
						thr.start();
					}
				}
			});
		} else if (key.equals("preference_ocr")) {
			//证件识别
			try {
				// The OCR activity is reached by its action string with the serial and phone from
				// the company settings. Any exception when starting it prints the trace and tells
				// the user the component is not installed.
				Intent intent = new Intent("com.hdty.action.CI.activity");
				intent.putExtra("sn", Settings.getCompanyInfo().ocrSN);
				intent.putExtra("phone", Settings.getCompanyInfo().ocrTel);
				startActivity(intent);
			} catch (Exception x) {
				x.printStackTrace();
				MyMsgBox.info(this, "您还没有安装证件识别组件，请先安装");
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen, but the item is still passed to the superclass.
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	//===============================================================

	//处理消息的Handler
	static class MyHandler extends Handler {
		/**
		 * Held weakly so that a pending message does not keep a finished activity alive; each case
		 * reads it through get().
		 */
		WeakReference<SettingsActivity> refActivity = null;

		public MyHandler(SettingsActivity activity) {
			this.refActivity = new WeakReference<SettingsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is collected or destroyed (progressDlg is
			// nulled in onDestroy) are dropped.
			if (refActivity.get() == null || refActivity.get().progressDlg == null) return;
			// Codes 1601 and 1701 set the text and show the dialog, while 1702 only changes the
			// text of the dialog already up. The grouped codes dismiss it and show msg.obj as
			// text, so those messages need a non-null obj.
			switch (msg.what) {
				case SyncTimeThread.MSG_SYC_TIME_START:
					refActivity.get().progressDlg.setMessage("正在获取服务器时间...");
					refActivity.get().progressDlg.show();
					break;
				case SyncTimeThread.MSG_SYC_TIME_SUCCEED:
					refActivity.get().progressDlg.dismiss();
					setSysDateTime(msg);
					break;
				case SyncTimeThread.MSG_SYC_TIME_ERROR:
				case RegisterThread.MSG_REGISTER_FAILED:
				case RegisterThread.MSG_REGISTER_ERROR:
				case WebServiceThread.MSG_WEB_SEV_NOTREG:
				case WebServiceThread.MSG_WEB_SEV_DISABLED:
				case WebServiceThread.MSG_WEB_SEV_REJECT:
				case WebServiceThread.MSG_WEB_SEV_NONET:
				case WebServiceThread.MSG_WEB_SEV_ERROR:
					refActivity.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refActivity.get(), msg.obj.toString());
					break;

				case RegisterThread.MSG_REGISTER_START:
					//刷新UI
					refActivity.get().progressDlg.setMessage("正在激活,请稍后...");
					refActivity.get().progressDlg.show();
					break;

				case RegisterThread.MSG_REGISTER_UPDATE:
					//刷新UI
					refActivity.get().progressDlg.setMessage("正在更新系统配置...");
					break;

				case RegisterThread.MSG_REGISTER_SUCCEED:
					//刷新UI
					refActivity.get().progressDlg.dismiss();
					MyHoloMsgBox.info(refActivity.get(), "软件激活成功!");
					if (!Settings.isLogin()) {
						refActivity.get().startActivity(new Intent(refActivity.get(), LoginActivity.class));
						refActivity.get().finish();
					}

					// Not set when the home tab has not been shown in this run (not logged in).
					if (MyHomeFragment.myUpgrade != null)
						MyHomeFragment.myUpgrade.upgrade(false, false);
					break;

				default:
					break;
			}
		}

		private void setSysDateTime(Message msg) {
			// A missing message or payload ends here without a box; the caller has already
			// dismissed the dialog.
			if (msg == null || msg.obj == null) {
				return;
			}

			final String serverTime = msg.obj.toString();
			// The server value is formatted with MyDateTime.toLong beside the phone's current
			// time. Accepting only opens the system date settings and does not change the clock
			// here.
			String message = String.format("服务器时间：\r\n    %s\r\n\r\n本手机时间：\r\n    %s\r\n\r\n需要调整本机时间吗?", MyDateTime.toLong(serverTime), MyDateTime.getNowLong(true));
			MyHoloMsgBox.confirm(refActivity.get(), message, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						//跳转到系统日期设置界面
						refActivity.get().startActivity(MyIntent.actionDateSettings());
					}
				}
			});
		}
	}
}
