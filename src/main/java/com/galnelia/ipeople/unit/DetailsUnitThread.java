/*
 * Loads one unit by id from unit.db on a background thread and sends it to a Handler as JSON.
 * run() sends START, then getUnitInfo reads the row. Any SQLException is rethrown to run(), which
 * sends ERROR with its message, and the database is closed in finally either way.
 */
package com.galnelia.ipeople.unit;

import android.os.Handler;

import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * View需调用此进程得到返回信息中的以下消息：
 * 		MSG_UNIT_INFO_BASE	为UnitInfo转成的JSON值
 * 		MSG_UNIT_INFO_ERROR	为String值，返回错误信息
 */
public class DetailsUnitThread extends Thread {
	
	
	public static final int MSG_UNIT_INFO_START = 2301; // 开始读取公司信息
	public static final int MSG_UNIT_INFO_BASE  = 2302; // 公司基本信息为MSG.Object
	public static final int MSG_UNIT_INFO_LIVE  = 2303; // 公司常住信息为MSG.Object
	public static final int MSG_UNIT_INFO_ERROR = 2304; // 读取公司信息出现异常和错误
	
	private Handler myHandler = null;
	private String  unitId;
	
	
	public DetailsUnitThread(Handler handler, String id) {
		myHandler = handler;
		unitId = id;
	}
	
	
	@Override
	public void run() {
		DBHelper db = null;
		
		try {
			sendMessage(MSG_UNIT_INFO_START);
			
			db = new DBHelper("unit.db");
			getUnitInfo(db);
		} catch (SQLException e) {
			sendMessage(MSG_UNIT_INFO_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if ( db != null ) { db.close(); }
		}
	}
	
	
	private void getUnitInfo(DBHelper db) throws SQLException {
		try {
			
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			
			// queryForId gives null when no row has this id, and that null is passed to
			// MyJson.toJson unchanged. No separate not-found message is sent.
			UnitInfo unitInfo = dao.queryForId(this.unitId);
			
			sendMessage(MSG_UNIT_INFO_BASE,  MyJson.toJson( unitInfo ) );
			
		} catch (SQLException e) {
			throw e;
		}
	}
	
	
	private void sendMessage(int msgId) {
		sendMessage(msgId, null);
	}
	
	
	private void sendMessage(int msgId, Object objMsg) {
		// Without a handler the row is still read, but nothing is reported.
		if ( myHandler != null) {
			myHandler.obtainMessage(msgId, objMsg).sendToTarget();
		}
	}
	
}
