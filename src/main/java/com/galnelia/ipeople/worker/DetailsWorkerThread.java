/*
 * Loads one person's record on a background thread and posts it to a Handler as JSON. After START,
 * type 1 reads the base record and sends it as BASE, and type 3 reads the work record and sends it
 * as LIVE. Any other type sends nothing more. An SQLException sends ERROR with its message.
 */
package com.galnelia.ipeople.worker;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class DetailsWorkerThread extends Thread {
	public static final int MSG_WORKER_INFO_START = 1101;
	public static final int MSG_WORKER_INFO_BASE = 1102;
	public static final int MSG_WORKER_INFO_LIVE = 1103;
	public static final int MSG_WORKER_INFO_ERROR = 1104;
	
	private Handler myHandler = null;
	private String peopleId;
	private int peopleInfoType;

	public DetailsWorkerThread(Handler h, String id, int type) {
		myHandler = h;
		peopleId = id;
		peopleInfoType = type;
	}
	
	@Override
	public void run() {
		DBHelper db = null;
		try {
			sendMessage(MSG_WORKER_INFO_START);
			db = new DBHelper("people.db");
			if (peopleInfoType == 1) { 
				getPeopleBaseInfo(db);
			} else if (peopleInfoType == 3) {
				getPeopleWorkInfo(db);
			}
		} catch (SQLException e) {
			sendMessage(MSG_WORKER_INFO_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
		
	private void getPeopleBaseInfo(DBHelper db) throws SQLException {
		DBHelper peopleDb = new DBHelper("people.db");
		Dao<PeopleBaseInfo, String> dao = peopleDb.getDao(PeopleBaseInfo.class);
		// queryForId returns null when no row has this id, and that null is passed to
		// MyJson.toJson as is.
		sendMessage(MSG_WORKER_INFO_BASE, MyJson.toJson(dao.queryForId(peopleId)));
	}
	
	private void getPeopleWorkInfo(DBHelper db) throws SQLException {
		DBHelper peopleDb = new DBHelper("people.db");
		Dao<PeopleWorkInfo, String> dao = peopleDb.getDao(PeopleWorkInfo.class);
		sendMessage(MSG_WORKER_INFO_LIVE, MyJson.toJson(dao.queryForId(peopleId)));			
	}

	private void sendMessage(int what) {
		sendMessage(what, null);
	}
	
	private void sendMessage(int what, Object obj) {
		// With no handler the message is dropped; otherwise it is queued to the handler's thread
		// with obj as its payload.
		if (myHandler == null) {
			return;
		}
		myHandler.obtainMessage(what, obj).sendToTarget();
	}
}
