/*
 * Saves changes to a person's existing base and work rows in one database transaction on a
 * background thread, then replaces the stored photo with the captured one and reports progress to
 * a Handler. Messages go START, then SUCCEED or FAILED from the transaction result, or ERROR with
 * the exception message if setup throws. The helper is closed in every case.
 */
package com.galnelia.ipeople.worker;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

public class EditWorkerThread extends Thread {
	public static final int MSG_EDIT_WORKER_START = 1001;
	public static final int MSG_EDIT_WORKER_SUCCEED = 1002;
	public static final int MSG_EDIT_WORKER_FAILED = 1003;
	public static final int MSG_EDIT_WORKER_ERROR = 1004;
	
	private Handler handler = null;
	private PeopleBaseInfo baseInfo = null;
	private PeopleWorkInfo workInfo = null;

	public EditWorkerThread(Handler h, PeopleBaseInfo base, PeopleWorkInfo work) {
		handler = h;
		baseInfo = base;
		workInfo = work;
	}

	@Override
	public void run() {
		DBHelper db = null;
		try {
			sendMessage(MSG_EDIT_WORKER_START);
			db = new DBHelper("people.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					updateWorkerInfo(db);
				}
			});
			// The photo moves only after the updates commit, so a rejected edit leaves the old
			// photo and the temp file untouched.
			if (db.transaction()) {
				updatePeoplePhoto();
				sendMessage(MSG_EDIT_WORKER_SUCCEED);				
			} else {
				sendMessage(MSG_EDIT_WORKER_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_EDIT_WORKER_ERROR, e.getMessage());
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
	private void updateWorkerInfo(DBHelper db) throws SQLException {
		try {
			updatePeopleBaseInfo(db);
			updatePeopleWorkInfo(db);			
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}
	
	private void updatePeopleBaseInfo(DBHelper db) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
		// update finds the row by the object's id field and rewrites its columns, so baseInfo must
		// carry the id of a row that already exists.
		dao.update(baseInfo);
	}
	
	private void updatePeopleWorkInfo(DBHelper db) throws SQLException {
		Dao<PeopleWorkInfo, String> dao = db.getDao(PeopleWorkInfo.class);
		dao.update(workInfo);
	}
	
	/**
	 * Moves the temp capture to the name in baseInfo.photo only when that name is not blank; a
	 * failed move is logged and swallowed, so SUCCEED is still sent.
	 */
	private void updatePeoplePhoto() {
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
	
	private void sendMessage(int what, Object obj) {
		if (handler == null) {
			return;
		}
		
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
