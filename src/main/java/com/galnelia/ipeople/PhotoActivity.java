/*
 * Full-screen viewer for one image file; the file path and the subtitle arrive as intent extras,
 * and the back menu item closes the screen.
 */
package com.galnelia.ipeople;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galnelia.ipeople.utils.TouchImageView;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyResources;
import com.galnelia.utils.MyToast;

public class PhotoActivity extends BaseActivity {
	private TouchImageView imageViewPhoto=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		imageViewPhoto = (TouchImageView) findViewById(R.id.imageViewPhoto);
		// The launching intent must carry extras that include photoPath; the subtitle is read
		// later from photoTitle in onResume.
		String photoPath = getIntent().getExtras().getString("photoPath");
		showPhoto(photoPath);
	}
	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(MyResources.getStrings(this, R.string.app_name));
		getSupportActionBar().setSubtitle(getIntent().getExtras().getString("photoTitle"));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that only back_menu's items remain.
		menu.clear();
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.back_menu:
			this.finish();
			break;
		}
		return true;
	}
	private void showPhoto(String photoPath){
		// A missing file shows a toast and leaves the view empty instead of decoding.
		if(MyFile.isExistFile(photoPath)){
			imageViewPhoto.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		}else{
			MyToast.cs(this, "照片不存在或已被删除");
		}
	}
}
