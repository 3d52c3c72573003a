/*
 * Reads every org row from people.db in ascending id order on a background thread. It reports
 * progress to a Handler as START, then DATA, then SUCCEED. DATA carries the list serialized to a
 * JSON string. A SQLException from the query skips DATA and SUCCEED and sends ERROR with the
 * exception message instead.
 */
package com.galnelia.ipeople.login;

import android.os.Handler;

import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyJson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoadOrgInfosThread extends Thread {
	public static final int MSG_GET_ORG_START = 101;
	public static final int MSG_GET_ORG_DATA = 102;
	public static final int MSG_GET_ORG_SUCCEED = 103;
	public static final int MSG_GET_ORG_ERROR = 104;
	
	private Handler handler = null;
	public LoadOrgInfosThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		List<OrgInfo> orgInfos = null;
		try {
			sendMessage(MSG_GET_ORG_START);
			orgInfos = getOrgInfos();
			// DATA is posted before SUCCEED, so the receiver already holds the list when success
			// arrives. If the query returned null, SUCCEED is still sent, but without any DATA.
			if(orgInfos != null)
				sendMessage(MSG_GET_ORG_DATA, MyJson.toJson(orgInfos));
			sendMessage(MSG_GET_ORG_SUCCEED);
		} catch (SQLException e) {
			sendMessage(MSG_GET_ORG_ERROR, e.getMessage());
			MyAppLog.exception(e);
		} finally {
			// The JSON string already holds the data, so the entity list can be emptied once the
			// messages are sent.
			if(orgInfos != null)
				orgInfos.clear();
		}
	}
	
	/**
	 * Has no catch, so a SQLException propagates to run() for the error message, while finally
	 * still closes the DB.
	 */
	private List<OrgInfo> getOrgInfos() throws SQLException {
		List<OrgInfo> orgInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			Dao<OrgInfo, String> orgDao = db.getDao(OrgInfo.class);
			QueryBuilder<OrgInfo, String> orgQb = orgDao.queryBuilder();
			getOrgWhere(orgQb);
			orgInfos = orgQb.query();
		} finally {
			if(db != null)
				db.close();
		}
		return orgInfos;
	}
	
	/**
	 * Applies ordering only; no where clause is added, so every org row is returned.
	 */
	private void getOrgWhere(QueryBuilder<OrgInfo,String> qb) {
		qb.orderBy("id", true);
	}

	private void sendMessage(int what) {
		sendMessage(what, null);
	}
	
	private void sendMessage(int what, Object obj) {
		if(handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}
}
