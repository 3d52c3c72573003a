/*
 * Saves edited base and live records of an existing person to people.db in one DBHelper
 * transaction, then moves a newly captured photo and reports progress to a Handler. run sends
 * START and lets updatePeopleInfo run inside the transaction. It sends SUCCEED after the photo
 * step when transaction() returns true, and FAILED when it returns false. It sends ERROR with the
 * message when an SQLException escapes.
 */
package com.galnelia.ipeople.people;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

public class EditPeopleThread extends Thread {
	public static final int MSG_EDIT_PEOPLE_START = 501;
	public static final int MSG_EDIT_PEOPLE_SUCCEED = 502;
	public static final int MSG_EDIT_PEOPLE_FAILED = 503;
	public static final int MSG_EDIT_PEOPLE_ERROR = 504;

	private Handler handler = null;
	private PeopleBaseInfo baseInfo = null;
	private PeopleLiveInfo liveInfo = null;

	public EditPeopleThread(Handler mHandler, PeopleBaseInfo pbi, PeopleLiveInfo pli) {
		handler = mHandler;
		baseInfo = pbi;
		liveInfo = pli;
	}
	 
	@Override
	public void run() {
		sendMessage(MSG_EDIT_PEOPLE_START);


		DBHelper dbh = null;
		try {
			dbh = new DBHelper("people.db");
			dbh.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper dbh) throws SQLException {
					updatePeopleInfo(dbh);
				}

			});
			if (dbh.transaction()) {
				// Runs only after the commit. A move error is logged and SUCCEED is still sent.
				updatePeoplePhoto();
				sendMessage(MSG_EDIT_PEOPLE_SUCCEED);
			} else {
				sendMessage(MSG_EDIT_PEOPLE_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_EDIT_PEOPLE_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (dbh != null) {
				dbh.close();
			}
		}
	}
	
	private void updatePeopleInfo(DBHelper dbh) throws SQLException {
		try {
			// Base info is updated first; if either throws, the error is rethrown, the transaction
			// rolls back and FAILED is sent.
			updatePeopleBaseInfo(dbh);
			updatePeopleLiveInfo(dbh);
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}

	private void updatePeopleBaseInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = dbh.getDao(PeopleBaseInfo.class);
		// ORMLite update matches the row by the entity's id field, so baseInfo must carry the
		// existing person's id. An unmatched id updates zero rows without throwing.
		dao.update(baseInfo);
	}

	private void updatePeopleLiveInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleLiveInfo, String> dao = dbh.getDao(PeopleLiveInfo.class);
		dao.update(liveInfo);
	}

	private void updatePeoplePhoto() {
		String sdPath = MyDevice.getExStoragePath();
		// The new capture is read from the fixed temp name people.jpg. A blank photo name skips
		// the move and leaves the photos directory unchanged.
		String fromFileName = sdPath + "iPeople/temp/people.jpg";
		String toFileName = sdPath + "iPeople/photos/" + baseInfo.photo;

		try {
			if (baseInfo.photo.trim().length() > 0) {
				MyFile.moveFile(fromFileName, toFileName);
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
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
	

}
