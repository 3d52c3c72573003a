/*
 * Stores a new person's base and work records in one database transaction on a background thread,
 * then moves the captured photo into the photos folder and reports progress to a Handler. run
 * sends START and lets DBHelper run addWorkerInfo inside the transaction. Only when transaction()
 * returns true does it move the photo and send SUCCEED; false sends FAILED, and an SQLException
 * thrown outside the transaction sends ERROR with its message. The helper is closed in every case.
 */
package com.galnelia.ipeople.worker;

import android.os.Handler;

import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

public class AddWorkerThread extends Thread {
	public static final int MSG_ADD_WORKER_START = 801;
	public static final int MSG_ADD_WORKER_SUCCEED = 802;
	public static final int MSG_ADD_WORKER_FAILED = 803;
	public static final int MSG_ADD_WORKER_ERROR = 804;
	
	private Handler handler = null;
	private PeopleBaseInfo baseInfo = null;
	private PeopleWorkInfo workInfo = null;

	public AddWorkerThread(Handler h, PeopleBaseInfo base, PeopleWorkInfo work) {
		handler = h;
		baseInfo = base;
		workInfo = work;
	}
	
	/**
	 * Builds an id by joining the company id, the padded device number, the current short
	 * date-time with its first two characters dropped, and Settings.createPeopleId(); for example
	 * device number "7" becomes "07", while "12" is kept as is.
	 */
	public static String crateWorkerId() {
		CompanyInfo companyInfo = Settings.getCompanyInfo();
		String companyId = companyInfo.companyId;
		String deviceNum = companyInfo.deviceNum;
		// device number is padded to two digits
		if (deviceNum.trim().length() <= 1) {
			deviceNum = "0" + deviceNum;
		}
		return String.format("%s%s%s%s", 
				companyId, 
				deviceNum, 
				MyDateTime.getNowShort(false).substring(2), 
				Settings.createPeopleId());
	}

	@Override
	public void run() {
		DBHelper db = null;
		try {
			sendMessage(MSG_ADD_WORKER_START);
			db = new DBHelper("people.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					addWorkerInfo(db);
				}
			});
			// The photo is moved only after both rows commit, so a failed insert leaves the temp
			// file where it was.
			if (db.transaction()) {
				addWorkerPhoto();
				sendMessage(MSG_ADD_WORKER_SUCCEED);				
			} else {
				sendMessage(MSG_ADD_WORKER_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_ADD_WORKER_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * SQL errors are logged and rethrown, so the transaction rolls back and reports failure.
	 */
	private void addWorkerInfo(DBHelper db) throws SQLException {
		try {
			addPeopleBaseInfo(db);
			addPeopleWorkInfo(db);			
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}
	
	private void addPeopleBaseInfo(DBHelper db) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
		dao.create(baseInfo);
	}
	
	private void addPeopleWorkInfo(DBHelper db) throws SQLException {
		Dao<PeopleWorkInfo, String> dao = db.getDao(PeopleWorkInfo.class);
		dao.create(workInfo);
	}
	
	/**
	 * Returns without touching files when baseInfo or its photo name is null or blank; otherwise
	 * the temp image is moved to a file named by baseInfo.photo.
	 */
	private void addWorkerPhoto() {
		if (baseInfo == null) {
			return;
		}
		
		if (baseInfo.photo == null) {
			return;
		}
		
		if (baseInfo.photo.trim().length() <= 0) {
			return;
		}
		
		String sdPath = MyDevice.getExStoragePath();
		String srcFilePath = sdPath + "iPeople/temp/people.jpg";
		String destFilePath = sdPath + "iPeople/photos/" + baseInfo.photo;
		try {
			if (baseInfo.photo.trim().length() > 0) { 
				MyFile.moveFile(srcFilePath, destFilePath);
			}			
		} catch (IOException e) {
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	private void sendMessage(int what) {
		sendMessage(what, null);
	}
	
	/**
	 * With no handler the message is dropped; otherwise it is queued to the handler's thread with
	 * obj as its payload.
	 */
	private void sendMessage(int what, Object obj) {
		if (handler == null) {
			return;
		}
		
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
