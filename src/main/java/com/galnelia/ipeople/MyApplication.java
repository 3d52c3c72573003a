/*
 * Application entry point that keeps a static reference to itself, copies the bundled SQLite files
 * into place on startup and installs a crash handler. Other code reaches the application context
 * and the version string through static accessors, which work only after onCreate has stored the
 * instance.
 */
package com.galnelia.ipeople;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galnelia.ipeople.utils.CrashHandler;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.ipeople.utils.MyHoloMsgBox;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyResources;

import java.io.IOException;

public class MyApplication extends Application {
	public static final String appName="iPeople";
	private static MyApplication myApp=null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before anything else so that getAppContext, called a few lines below, does not
		// see null.
		myApp=this;
		this.initDatabases();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getAppContext());
	}
	public static MyApplication getInstance() {
		return myApp;
	}
	public static Context getAppContext(){
		return MyApplication.getInstance().getApplicationContext();
	}
	public static String getVersion() { 
		String version="";
    	try {
    		PackageManager manager = MyApplication.getInstance().getApplicationContext().getPackageManager();
        	PackageInfo info = manager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);  
        	version = info.versionName;            
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	// Returns an empty string when the package lookup fails.
    	return version; 
    }
	private void initDatabases(){
		try {
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "people.db")) {
				MyResources.copyAssets(this, "people.db", DBHelper.DB_DIR);
			}
			if(!MyFile.isExistFile(DBHelper.DB_DIR+"dic.db")){
				MyResources.copyAssets(this, "dic.db", DBHelper.DB_DIR);
			}
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "address.db")) {
				MyResources.copyAssets(this, "address.db", DBHelper.DB_DIR);
			}
			// When unit.db has to be copied, dic.db is deleted and copied again, even if it
			// already existed or was just copied above, so both files come from the same bundled
			// assets.
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "unit.db")) {
				MyResources.copyAssets(this, "unit.db", DBHelper.DB_DIR);
				MyFile.deleteFile(DBHelper.DB_DIR + "dic.db");
				MyResources.copyAssets(this, "dic.db", DBHelper.DB_DIR);
			}
		} catch (IOException e) {
			// A failure skips the remaining copies; the existence checks run again on the next
			// launch because onCreate repeats them.
			MyAppLog.exception(e);
			MyHoloMsgBox.info(this, "初始化失败!");
		}
    	
	}
}
