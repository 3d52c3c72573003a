/*
 * Deletes user and org rows from people.db on a background thread and reports the outcome to a
 * Handler. deleteUserInfo runs both deletes through a DBHelper transaction callback and returns
 * its boolean result. run maps true to MSG_DEL_USER_SUCCEED and false to MSG_DEL_USER_ERROR. Any
 * exception escaping deleteUserInfo also produces MSG_DEL_USER_ERROR, carrying the exception
 * message.
 */
package com.galnelia.ipeople.login;

import android.os.Handler;

import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class DeleteOldUserOrgThread extends Thread {
	public static final int MSG_DEL_USER_START = 2701;
	public static final int MSG_DEL_USER_DATA = 2702;
	public static final int MSG_DEL_USER_SUCCEED = 2703;
	public static final int MSG_DEL_USER_ERROR = 2704;
	
	private Handler handler = null;
	
	public DeleteOldUserOrgThread(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			if(deleteUserInfo())
				sendMessage(MSG_DEL_USER_SUCCEED);
			else
				sendMessage(MSG_DEL_USER_ERROR);
		} catch (Exception e) {
			sendMessage(MSG_DEL_USER_ERROR, e.getMessage());
			MyAppLog.exception(e);
		}
	}
	
	private boolean deleteUserInfo() {
		boolean succeed = false;
		
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			// The callback is registered before db.transaction() is called. It receives a DBHelper
			// parameter and gets its Dao from that parameter.
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					try {
						// Removes all users and orgs except the reserved ids
						Dao<UserInfo, String> dao = db.getDao(UserInfo.class);
						dao.executeRaw("delete from user where id<>'0' and id<>'00'");
						dao.executeRaw("delete from org where id<>'0'");
					} catch (SQLException e) {
						// Rethrown so the transaction rolls back and the caller reports the failure.
						MyLog.exception(e);
						e.printStackTrace();
						throw e;
					}
				}
			});
			// succeed keeps its initial false if the constructor, the callback registration or
			// transaction() throws a SQLException.
			succeed = db.transaction();
		} catch (SQLException e) {
			sendMessage(MSG_DEL_USER_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			// Closing in finally releases the database on both the success path and the failure
			// path.
			if (db != null)
				db.close();
		}
		return succeed;
	}
	
	private void sendMessage(int what) {
		sendMessage(what, null);
	}

	private void sendMessage(int what, Object obj) {
		if(handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}
}
