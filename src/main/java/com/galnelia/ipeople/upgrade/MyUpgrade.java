/*
 * Runs the upgrade as a chain of requests on one UpgradeApp. upgrade() sends the login, and
 * onResponse routes the login reply to onLogin, which starts version detection. The detect reply
 * goes to onDetect, which either only records the new version or starts downloadNext to fetch the
 * listed files one at a time. Session id, download URL, version code, file list and index live in
 * fields between these callbacks. end() marks the run finished, and onStop then releases the
 * UpgradeApp.
 */
package com.galnelia.ipeople.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.EventState;
import com.galnelia.event.MyEventBus;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.upgrade.OnRequestListener;
import com.galnelia.upgrade.UpgradeApp;
import com.galnelia.upgrade.defins.RequestType;
import com.galnelia.upgrade.models.DetectVersionRet;
import com.galnelia.upgrade.models.DownloadInfo;
import com.galnelia.upgrade.models.LoginInfo;
import com.galnelia.upgrade.models.LoginRet;
import com.galnelia.upgrade.models.SoftwareBaseInfo;
import com.galnelia.upgrade.models.SoftwareFileInfo;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyJson;

import java.io.File;
import java.util.List;

/**
 * 软件升级：登录升级服务器，检测新版本，下载升级文件到 iPeople/upgrade/ 并交给系统安装.
 */
public class MyUpgrade implements OnRequestListener {
	private Activity activity;
	private ProgressDialog progressDlg;
	private UpgradeApp upgradeApp = null;
	private boolean isUpgrade = false;	// 有新版本时下载安装（否则只记下新版本，下次启动时提示）
	private boolean isShowResult = false;	// 显示进度和结果
	private boolean isEnd = false;	// 本次升级已结束，请求停止后释放
	private String sessionId = "";
	private String downloadUrl = "";
	private String versionCode = "";
	/**
	 * Set by onDetect. downloadNext and the download branch of onResponse index it with fileIndex,
	 * so neither may run before a detect reply that has an upgrade.
	 */
	private List<SoftwareFileInfo> files = null;
	private int fileIndex = 0;

	public MyUpgrade(Activity activity) {
		this.activity = activity;
		// One non-cancelable dialog is reused for every stage; onStart sets its text and onStop
		// dismisses it.
		progressDlg = new ProgressDialog(activity);
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
	}

	// 有新版本且尚未提示时询问是否升级
	public void upgradePrompt() {
		// The flag is cleared before the dialog opens, so the question is asked once whatever the
		// user picks.
		if (Settings.getIsPrompt()) {
			Settings.setIsPrompt(false);
			MyHoloMsgBox.confirm(activity, "发现新版本" + Settings.getLatestVersion() + "，确定要升级软件吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {
							if (button == DialogInterface.BUTTON_POSITIVE) {
								upgrade(true, true);
							}
						}
					});
		}
	}

	public void upgrade(boolean isUpgrade, boolean isShowResult) {
		this.isUpgrade = isUpgrade;
		this.isShowResult = isShowResult;
		isEnd = false;
		// Each run gets a new UpgradeApp. isEnd is reset above, so a true value left from an
		// earlier run cannot release this instance at the login's stop.
		upgradeApp = new UpgradeApp(activity);
		upgradeApp.setOnRequestListener(this);
		upgradeApp.upgradeLogin(String.format("http://%s:%s/upgrade/login", Settings.getUpgradeIp(),
				Settings.getUpgradePort()), softwareBaseInfo());
	}

	// 每次请求一个新对象（请求加密的是其副本）
	private SoftwareBaseInfo softwareBaseInfo() {
		SoftwareBaseInfo info = new SoftwareBaseInfo();
		info.softwareid = Settings.getSoftwareId();
		info.clientversioncode = MyApplication.getVersion();
		info.clientdeviceid = MyDeviceUtils.getDeviceId(activity);
		info.companyorgid = Settings.getCompanyInfo().orgId;
		return info;
	}

	@Override
	public void onStart(int reqType) {
		if (isShowResult) {
			// Any request type other than Login and Detect is treated as a download.
			progressDlg.setMessage(reqType == RequestType.Login ? "正在登录升级服务器..."
					: reqType == RequestType.Detect ? "正在检测新版本..." : "正在下载升级文件...");
			progressDlg.show();
		}
	}

	@Override
	public void onResponse(int reqType, String response) {
		if (reqType == RequestType.Login) {
			onLogin(response);
		} else if (reqType == RequestType.Detect) {
			onDetect(response);
		} else if (MyFile.isExistFile(saveAsPath() + files.get(fileIndex).clientfilename)) {
			fileIndex++;
			downloadNext();
		} else {
			end("升级文件下载失败！");
		}
	}

	@Override
	public void onErrorResponse(int reqType, String error) {
		// Any failed request ends the run with the error text.
		end(error);
	}

	@Override
	public void onStop(int reqType) {
		// Dismissed on every stop, even when it was never shown. The UpgradeApp is released only
		// after end() has run, so stops between chained requests keep it for the next one.
		progressDlg.dismiss();
		if (isEnd) {
			upgradeApp.release();
		}
	}

	private void onLogin(String response) {
		LoginRet ret = MyJson.fromJson(response, LoginRet.class);
		// Login succeeds only when the reply parses, IsSuccess is true and the nested LoginInfo
		// string parses as well.
		LoginInfo info = ret != null && ret.IsSuccess ? MyJson.fromJson(ret.LoginInfo, LoginInfo.class) : null;
		if (info == null) {
			end("登录升级服务器失败！");
			return;
		}
		// A non-empty company name is stored and posted on the event bus with a success state; an
		// empty one is ignored.
		if (!TextUtils.isEmpty(info.companyname)) {
			Settings.setCompanyName(info.companyname);
			MyEventBus.post(new EventArgs(this, EventCode.UPGRADE, EventState.SUCCESS));
		}
		// Kept for the later detect and download requests.
		sessionId = info.sessionid;
		downloadUrl = info.downloadurl;
		upgradeApp.upgradeDetect(info.detectupgradurl, sessionId, softwareBaseInfo());
	}

	private void onDetect(String response) {
		DetectVersionRet ret = MyJson.fromJson(response, DetectVersionRet.class);
		// There are three outcomes: failure, already latest, or a new version, which is always
		// saved in settings with a V prefix.
		if (ret == null || !ret.IsSuccess) {
			end("检测新版本失败！");
		} else if (!ret.IsUpgrad) {
			end("当前已是最新版本！");
		} else {
			versionCode = ret.upgradeinfo.versioncode;
			Settings.setLatestVersion("V" + versionCode);
			if (isUpgrade) {
				// Clears the flag that upgradePrompt checks before asking.
				Settings.setIsPrompt(false);
				files = ret.upgradefilelist;
				fileIndex = 0;
				downloadNext();
			} else {
				end("发现新版本V" + versionCode + "！");
			}
		}
	}

	private String saveAsPath() {
		return MyDevice.getExStoragePath() + MyDefins.DIR_UPGRADE;
	}

	// 逐个下载升级文件，全部下载后安装其中的安装包
	private void downloadNext() {
		// While files remain, one download is requested and the method returns; its reply
		// re-enters here through onResponse. An empty list goes straight to the install step.
		if (fileIndex < files.size()) {
			SoftwareFileInfo file = files.get(fileIndex);
			DownloadInfo info = new DownloadInfo();
			info.softwareId = Settings.getSoftwareId();
			info.versionCode = versionCode;
			info.serverPath = file.serverpath;
			info.serverFileName = file.serverfilename;
			info.saveAsPath = saveAsPath();
			info.saveAsFileName = file.clientfilename;
			upgradeApp.upgradeDownload(downloadUrl, sessionId, info);
			return;
		}
		String apk = null;
		// The first file whose client name ends in .apk is the package to install; any later ones
		// are ignored.
		for (SoftwareFileInfo file : files) {
			if (apk == null && file.clientfilename.endsWith(".apk")) {
				apk = saveAsPath() + file.clientfilename;
			}
		}
		// Passing null ends the run without a message box when the installer will open; with no
		// package, the user is told the download finished.
		end(apk == null ? "升级文件下载完毕！" : null);
		if (apk != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Hands the saved package to the system installer by file URI and the package MIME
			// type; NEW_TASK starts it as a separate task.
			intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	private void end(String message) {
		isEnd = true;
		// isEnd is set even in silent runs, so onStop still releases the UpgradeApp.
		if (isShowResult && message != null) {
			MyHoloMsgBox.info(activity, message);
		}
	}
}
