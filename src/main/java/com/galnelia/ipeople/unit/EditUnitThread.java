/*
 * Writes an edited UnitInfo back to unit.db on a background thread, reporting codes 2101 to 2104
 * to a Handler. run() registers updateUnitInfo as the transaction callback and maps
 * transaction()'s boolean to SUCCEED or FAILED. A SQLException from opening or running the
 * transaction becomes ERROR with the exception text.
 */
package com.galnelia.ipeople.unit;

import android.os.Handler;

import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 更新ID为unitId的公司信息
 */
public class EditUnitThread extends Thread {

	public static final int MSG_EDIT_UNIT_START     = 2101; // 开始更新公司信息
	public static final int MSG_EDIT_UNIT_SUCCEED   = 2102; // 更新公司信息成功
	public static final int MSG_EDIT_UNIT_FAILED    = 2103; // 更新公司信息失败
	public static final int MSG_EDIT_UNIT_ERROR     = 2104; // 出现异常
	
	
	private Handler  handler   = null;
	private UnitInfo unitInfo  = null;
	
	

	public EditUnitThread(Handler handler, UnitInfo unitInfo) {
		this.handler    = handler;
		this.unitInfo = unitInfo;
	}

	
	@Override
	public void run() {
		
		DBHelper db = null;
		try {
			sendMessage(MSG_EDIT_UNIT_START);
			
			db = new DBHelper("unit.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {	
				@Override
				public void onTransaction(DBHelper dbHelper) throws SQLException {
					updateUnitInfo(dbHelper);
				}
			});
			
			if ( db.transaction() ) {
				sendMessage(MSG_EDIT_UNIT_SUCCEED);
			} else {
				sendMessage(MSG_EDIT_UNIT_FAILED);
			}
			
		} catch (SQLException e) {
			sendMessage(MSG_EDIT_UNIT_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if ( db != null ) { db.close(); }
		}
	}
	
	
	/**
	 * dao.update finds the row by the id field inside unitInfo, so that field must already be set.
	 * The count of updated rows is not checked.
	 */
	private void updateUnitInfo(DBHelper db) throws SQLException {
		try {
			Dao<UnitInfo, String> dao = db.getDao( UnitInfo.class );
			
			// 更新公司基本信息
			dao.update(unitInfo);
		} catch (SQLException e) {
			// Logged and rethrown, so transaction() rolls back and run() sends FAILED.
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}

	
	private void sendMessage(int msgId) {
		sendMessage(msgId, null);
	}
	
	
	private void sendMessage(int msgId, Object objMsg) {
		if ( handler != null ) {
			handler.obtainMessage(msgId, objMsg).sendToTarget();
		}
	}
	
	

}
