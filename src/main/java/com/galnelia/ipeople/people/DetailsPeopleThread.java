/*
 * Loads either the base or the live record of one person from people.db and sends it to a Handler
 * as the result of MyJson.toJson. The type given to the constructor selects the table. run always
 * sends START first, and sends ERROR with the exception message on an SQLException.
 */
package com.galnelia.ipeople.people;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class DetailsPeopleThread extends Thread {
	public static final int MSG_PEOPLE_INFO_START = 701;
	public static final int MSG_PEOPLE_INFO_BASE = 702;
	public static final int MSG_PEOPLE_INFO_LIVE = 703;
	public static final int MSG_PEOPLE_INFO_ERROR = 704;

	private Handler myHandler = null;
	private String peopleId;
	private int peopleInfoType;

	public DetailsPeopleThread(Handler handler, String id, int type) {
		myHandler = handler;
		peopleId = id;
		peopleInfoType = type;
	}

	@Override
	public void run() {
		sendMessage(MSG_PEOPLE_INFO_START);

		DBHelper dbh = null;
		try {
			dbh = new DBHelper("people.db");
			// Type 1 reads base info and type 2 reads live info. Any other value sends nothing
			// after START.
			if (this.peopleInfoType == 1) {
				getPeopleBaseInfo(dbh);
			} else if (this.peopleInfoType == 2) {
				getPeopleLiveInfo(dbh);
			}
		} catch (SQLException e) {
			sendMessage(MSG_PEOPLE_INFO_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (dbh != null) {
				dbh.close();
			}
		}

	}

	private void getPeopleBaseInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = dbh.getDao(PeopleBaseInfo.class);
		// queryForId returns null when no row has this id, and that null is what reaches
		// MyJson.toJson.
		PeopleBaseInfo baseInfo = dao.queryForId(peopleId);
		sendMessage(MSG_PEOPLE_INFO_BASE, MyJson.toJson(baseInfo));
	}

	private void getPeopleLiveInfo(DBHelper dbh) throws SQLException {
		Dao<PeopleLiveInfo, String> dao = dbh.getDao(PeopleLiveInfo.class);
		PeopleLiveInfo liveInfo = dao.queryForId(peopleId);
		sendMessage(MSG_PEOPLE_INFO_LIVE, MyJson.toJson(liveInfo));
	}

	private void sendMessage(int what) {
		sendMessage(what, null);
	}

	private void sendMessage(int what, Object obj) {
		if (myHandler != null) {
			myHandler.obtainMessage(what, obj).sendToTarget();
		}
	}

}
