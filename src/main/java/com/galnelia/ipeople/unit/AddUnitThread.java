/*
 * Inserts one UnitInfo row into unit.db on a background thread and reports progress to a Handler
 * as codes 2001 to 2004. run() sends START, registers addUnitInfo as the transaction callback,
 * then sends SUCCEED or FAILED from transaction()'s boolean, or ERROR with the exception text.
 * crateUnitId is a separate static helper that builds a new unit id.
 */
package com.galnelia.ipeople.unit;

import android.os.Handler;

import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 增加公司信息
 */
public class AddUnitThread extends Thread {
	
	public static final int MSG_ADD_UNIT_START     = 2001; // 开始增加公司信息
	public static final int MSG_ADD_UNIT_SUCCEED   = 2002; // 增加公司信息成功
	public static final int MSG_ADD_UNIT_FAILED    = 2003; // 增加公司信息失败
	public static final int MSG_ADD_UNIT_ERROR     = 2004; // 出现异常
	
	
	private Handler  handler  = null;
	private UnitInfo unitInfo = null;
	
	public AddUnitThread(Handler handler, UnitInfo unitInfo) {
		this.handler    = handler;
		this.unitInfo = unitInfo;
	}	
	

	/**
	 * Concatenates companyId, deviceNum, the date with its first two characters dropped, and
	 * orderId. A one-character deviceNum is padded, so "7" becomes "07", and an empty one becomes
	 * "0".
	 */
	public static String crateUnitId() {
		
		CompanyInfo companyInfo = Settings.getCompanyInfo();
		String companyId   = companyInfo.companyId;
		String deviceNum = companyInfo.deviceNum;
		if ( deviceNum.trim().length() <= 1 ) {
			deviceNum = "0" + deviceNum;
		}
		
		String nowDate     = MyDateTime.getNowShort(false).substring(2);
		String orderId   = Settings.createPeopleId();
		
		return String.format("%s%s%s%s", companyId, deviceNum, nowDate, orderId);
	}
	
	
	@Override
	public void run() {
		
		DBHelper db = null;
		try {
			sendMessage(MSG_ADD_UNIT_START);
			
			db = new DBHelper("unit.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {				
				@Override
				public void onTransaction(DBHelper dbHelper) throws SQLException {
					addUnitInfo(dbHelper);
				}
			});
			
			// Only this boolean chooses SUCCEED or FAILED, and finally closes the database on
			// every path.
			if ( db.transaction() ) {
				sendMessage(MSG_ADD_UNIT_SUCCEED);
			} else {
				sendMessage(MSG_ADD_UNIT_FAILED);
			}
			
		} catch (SQLException e) {
			sendMessage(MSG_ADD_UNIT_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if ( db != null ) { db.close(); }
		}
	}

	
	/**
	 * A SQLException here is logged and rethrown, so transaction() rolls back and run() sends FAILED.
	 */
	private void addUnitInfo(DBHelper db) throws SQLException {
		
		try {
			Dao<UnitInfo, String> dao = db.getDao( UnitInfo.class );
			
			 // 增加公司基本信息
			dao.create(unitInfo);
			
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}
	
	
	private void sendMessage(int msgId) {
		sendMessage(msgId, null);
	}
	
	
	private void sendMessage(int msgId, Object objMsg) {
		// With a null handler every message is dropped silently; otherwise msgId becomes what,
		// objMsg becomes obj, and the message is queued to the handler's thread.
		if ( handler != null ) {
			handler.obtainMessage(msgId, objMsg).sendToTarget();
		}
	}
	
	
}
