/*
 * Sets the about layout, titles the bar and fills one text view with the app name from resources
 * and the version from MyApplication.
 */
package com.galnelia.ipeople.about;

import android.os.Bundle;
import android.widget.TextView;

import com.galnelia.ipeople.BaseActivity;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.R;
import com.galnelia.utils.MyResources;

/**
 * 关于：显示软件名称和版本.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first, since it fills the actionBar used for the title below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		actionBar.setTitle("关于");
		TextView textViewAbout = (TextView) findViewById(R.id.textViewAbout);
		// With app name "A" and version "1.0", the text reads "A V1.0".
		textViewAbout.setText(String.format("%s V%s", MyResources.getStrings(this, R.string.app_name), MyApplication.getVersion()));
	}
}
