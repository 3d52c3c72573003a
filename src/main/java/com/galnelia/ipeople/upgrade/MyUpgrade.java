package com.galnelia.ipeople.upgrade;

import android.app.Activity;

/**
 * 软件升级（升级服务的登录、检测、下载在升级问题中完成）.
 */
public class MyUpgrade {
	private Activity activity;

	public MyUpgrade(Activity activity) {
		this.activity = activity;
	}

	public void upgradePrompt() {
	}

	public void upgrade(boolean isPrompt, boolean isShowResult) {
	}
}
