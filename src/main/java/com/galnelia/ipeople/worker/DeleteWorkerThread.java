/*
 * Removes a person's base and work rows by id inside one database transaction on a background
 * thread, then deletes the stored photo and reports progress to a Handler. Messages come in a
 * fixed order: START, then SUCCEED or FAILED from the transaction result, or ERROR carrying the
 * exception message. The helper is closed in every case.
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

import java.sql.SQLException;

public class DeleteWorkerThread extends Thread {
	public static final int MSG_DEL_WORKER_START = 901;
	public static final int MSG_DEL_WORKER_SUCCEED = 902;
	public static final int MSG_DEL_WORKER_FAILED = 903;
	public static final int MSG_DEL_WORKER_ERROR = 904;
	
	private Handler handler = null;
	private String peopleId = "";

	public DeleteWorkerThread(Handler h, String id) {
		handler = h;
		peopleId = id;
	}

	@Override
	public void run() {
		DBHelper db = null;
		try {
			sendMessage(MSG_DEL_WORKER_START);
			db = new DBHelper("people.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					delWorkerInfo(db);
				}
			});
			// Photo deletion waits for a committed transaction, so a rolled-back delete keeps the
			// person's image.
			if (db.transaction()) {
				delWorkerPhoto();
				sendMessage(MSG_DEL_WORKER_SUCCEED);				
			} else {
				sendMessage(MSG_DEL_WORKER_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_DEL_WORKER_ERROR, e.getMessage());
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
	private void delWorkerInfo(DBHelper db) throws SQLException {
		try {
			delPeopleBaseInfo(db);
			delPeopleWorkInfo(db);			
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}
	
	private void delPeopleBaseInfo(DBHelper db) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
		// deleteById returns a count of deleted rows that is ignored here, so an id with no
		// matching row still lets the transaction go on.
		dao.deleteById(peopleId);
	}
	
	private void delPeopleWorkInfo(DBHelper db) throws SQLException {
		Dao<PeopleWorkInfo, String> dao = db.getDao(PeopleWorkInfo.class);
		dao.deleteById(peopleId);
	}
	
	private void delWorkerPhoto() {
		// The file name is peopleId plus ".jpg", and the existence check means deleteFile is
		// called only for a file that is there.
		String photoFileName = MyDevice.getExStoragePath() + "iPeople/photos/" + peopleId + ".jpg";
		if (MyFile.isExistFile(photoFileName)) {
			MyFile.deleteFile(photoFileName);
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
