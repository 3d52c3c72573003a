/*
 * Removes a person's base and live rows from people.db by id inside one DBHelper transaction, then
 * deletes the photo file and reports each stage to a Handler. Progress goes START, then SUCCEED or
 * FAILED depending on the transaction result. It goes to ERROR with the exception message when an
 * SQLException escapes run's setup.
 */
package com.galnelia.ipeople.people;

import android.os.Handler;
import android.os.Message;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class DeletePeopleThread extends Thread {
	public static final int MSG_DEL_PEOPLE_START = 601;
	public static final int MSG_DEL_PEOPLE_SUCCEED = 602;
	public static final int MSG_DEL_PEOPLE_FAILED = 603;
	public static final int MSG_DEL_PEOPLE_ERROR = 604;

	private Handler handler = null;
	private String peopleId = "";

	public DeletePeopleThread(Handler mHandler, String id) {
		handler = mHandler;
		peopleId = id;
	}

	@Override
	public void run() {
		sendMessage(MSG_DEL_PEOPLE_START);

		DBHelper dbh = null;
		try {
			dbh = new DBHelper("people.db");
			dbh.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper dbh) throws SQLException {
					delPeopleInfo(dbh);
				}

			});
			if (dbh.transaction()) {
				// The file is removed only after the rows are deleted, so a failed transaction
				// leaves the photo on disk.
				delPeoplePhoto();
				sendMessage(MSG_DEL_PEOPLE_SUCCEED);
			} else {
				sendMessage(MSG_DEL_PEOPLE_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_DEL_PEOPLE_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (dbh != null) {
				dbh.close();
			}
		}
	}

	private void delPeopleInfo(DBHelper dbh) throws SQLException {
		try {
			delPeopleBaseInfo(dbh);
			delPeopleLiveInfo(dbh);
		} catch (SQLException e) {
			// Rethrown so the transaction rolls back and FAILED is sent.
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}

	private void delPeopleBaseInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = dbh.getDao(PeopleBaseInfo.class);
		// ORMLite's deleteById affects zero rows when no record has this id and does not throw, so
		// an unknown id still ends in SUCCEED.
		dao.deleteById(peopleId);
	}

	private void delPeopleLiveInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleLiveInfo, String> dao = dbh.getDao(PeopleLiveInfo.class);
		dao.deleteById(peopleId);
	}

	private void delPeoplePhoto() {
		String sdPath = MyDevice.getExStoragePath();
		// The name comes from the id rather than a stored field. For example, id A1 gives
		// iPeople/photos/A1.jpg under the external storage path.
		String photoFileName = sdPath + "iPeople/photos/" + peopleId + ".jpg";

		if (MyFile.isExistFile(photoFileName)) {
			MyFile.deleteFile(photoFileName);
		}

	}

	private void sendMessage(int what) {
		sendMessage(what, null);
	}

	private void sendMessage(int what, Object args) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, args);
			msg.sendToTarget();
		}
	}
}
