/*
 * Base for screens that use the support action bar; onCreate stores it in actionBar for subclasses
 * to use after super.onCreate.
 */
package com.galnelia.ipeople;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * 带操作栏的界面基类，子类在super.onCreate之后自行设置布局.
 */
public class BaseActivity extends ActionBarActivity {
	/** 操作栏 */
	protected ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSupportActionBar returns null when the theme has no action bar, so actionBar then
		// stays null.
		actionBar = getSupportActionBar();
	}
}
