/*
 * Loads the user rows of one org from people.db on a background thread, sorted by id ascending.
 * Results reach a Handler as START, DATA (the list as a JSON string) and SUCCEED. A SQLException
 * instead produces ERROR carrying its message. The org is fixed at construction and is used as an
 * equality filter on org_id.
 */
package com.galnelia.ipeople.login;

import android.os.Handler;

import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyJson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoadUserInfosThread extends Thread {
	public static final int MSG_GET_USER_START = 201;
	public static final int MSG_GET_USER_DATA = 202;
	public static final int MSG_GET_USER_SUCCEED = 203;
	public static final int MSG_GET_USER_ERROR = 204;
	
	private String orgId = null;
	private Handler handler = null;
	
	/**
	 * orgId is stored unchanged and read only when the query is built in run(), so it must be set
	 * before start().
	 */
	public LoadUserInfosThread(Handler handler, String orgId) {
		this.handler = handler;
		this.orgId = orgId;
	}

	@Override
	public void run() {
		List<UserInfo> userInfos = null;
		
		try {
			sendMessage(MSG_GET_USER_START);
			userInfos = getUserInfos();
			// DATA is skipped when the query returned null, but SUCCEED follows either way.
			if(userInfos != null)
				sendMessage(MSG_GET_USER_DATA, MyJson.toJson(userInfos));
			sendMessage(MSG_GET_USER_SUCCEED);
		} catch (SQLException e) {
			sendMessage(MSG_GET_USER_ERROR, e.getMessage());
			MyAppLog.exception(e);
		} finally {
			// The list is cleared after serialization because the posted JSON string is an
			// independent copy of its contents.
			if(userInfos != null)
				userInfos.clear();
		}
	}
	
	/**
	 * The DB is closed in finally, and a SQLException passes on to run(), which turns it into
	 * MSG_GET_USER_ERROR.
	 */
	private List<UserInfo> getUserInfos() throws SQLException {
		List<UserInfo> userInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			Dao<UserInfo, String> dao = db.getDao(UserInfo.class);
			QueryBuilder<UserInfo,String> qb = dao.queryBuilder();
			getUserWhere(qb);
			userInfos = qb.query();
		} finally {
			if(db != null)
				db.close();
		}
		return userInfos;
	}
	
	private void getUserWhere(QueryBuilder<UserInfo,String> qb) throws SQLException {
		// Matches only rows whose org_id equals orgId. With orgId "5", users of every other org
		// are excluded, and the remaining rows come back in ascending id order.
		qb.where().eq("org_id", orgId);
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
