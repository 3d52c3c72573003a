/*
 * Toggles a view for edit mode through MyView; an EditText also switches its focusability, so a
 * disabled field cannot take focus.
 */
package com.galnelia.ipeople.utils;

import android.view.View;
import android.widget.EditText;

import com.galnelia.utils.MyView;

public class MyViewUtil {
	/**
	 * 编辑模式开关：EditText 同时设置能否获得焦点，Spinner 等其它控件只设置 enabled。
	 */
	public static void setEnabled(View view, boolean enabled) {
		MyView.setViewEnabled(view, enabled);
		if (view instanceof EditText) {
			view.setFocusable(enabled);
			view.setFocusableInTouchMode(enabled);
		}
	}
}
