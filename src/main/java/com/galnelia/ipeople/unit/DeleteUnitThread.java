/*
 * Removes one unit by id from unit.db on a background thread, then its photo file, reporting codes
 * 2201 to 2204 to a Handler. run() registers delUnitInfo as the transaction callback. The photo is
 * deleted only when transaction() returns true, so a failed delete leaves the file in place.
 */
package com.galnelia.ipeople.unit;

import android.os.Handler;

import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 删除ID为unitId的公司信息（删除成功后，如果对应的photo文件存在，也删除该photo）
 */
public class DeleteUnitThread extends Thread {
	
	public static final int MSG_DEL_UNIT_START   = 2201; // 开始删除公司信息
	public static final int MSG_DEL_UNIT_SUCCEED = 2202; // 删除公司信息成功
	public static final int MSG_DEL_UNIT_FAILED  = 2203; // 删除公司信息失败
	public static final int MSG_DEL_UNIT_ERROR   = 2204; // 删除公司信息出现异常
	
	private Handler handler = null;
	private String unitId = "";
	
	public DeleteUnitThread(Handler handler, String unitId) {		
		this.handler = handler;
		this.unitId = unitId;
	}

	
	@Override
	public void run() {
		
		DBHelper db = null;
		try {
			sendMessage(MSG_DEL_UNIT_START);
			
			db = new DBHelper("unit.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {				
				@Override
				public void onTransaction(DBHelper dbHelper) throws SQLException {
					delUnitInfo(dbHelper);
				}
			});
			
			if ( db.transaction() ) {
				delUnitPhoto();
				sendMessage(MSG_DEL_UNIT_SUCCEED);
			} else {
				sendMessage(MSG_DEL_UNIT_FAILED);
			}
			
		} catch (SQLException e) {
			sendMessage(MSG_DEL_UNIT_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if ( db != null ) { db.close(); }
		}
	}
	
	
	/**
	 * Both deletes share one try block, so if the first throws, the second is skipped. The error is
	 * logged and rethrown, so transaction() rolls back and run() sends FAILED.
	 */
	private void delUnitInfo(DBHelper db) throws SQLException {
		try {
			delUnitBaseInfo(db);
			delUnitLiveInfo(db);
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}
	
		
	/**
	 * Rethrows so that delUnitInfo decides how the failure is reported.
	 */
	private void delUnitBaseInfo(DBHelper db) throws SQLException {
		try {
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			dao.deleteById(this.unitId);
		} catch (SQLException e) {
			throw e;
		}
	}

	
	/**
	 * Uses the same UnitInfo DAO and the same key as delUnitBaseInfo.
	 */
	private void delUnitLiveInfo(DBHelper db) throws SQLException {
		try {
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			dao.deleteById(this.unitId);
		} catch (SQLException e) {
			throw e;
		}
	}
		
	
	private void delUnitPhoto() {
		// The path is the external storage root plus iPeople/photos/<unitId>.jpg, and deleteFile
		// is called only when that file exists.
		String photoFileName  = MyDevice.getExStoragePath() + "iPeople/photos/" + this.unitId + ".jpg";
		if ( MyFile.isExistFile(photoFileName) ) {
			MyFile.deleteFile(photoFileName);
		}
	}
	
	
	private void sendMessage(int msgId) {
		sendMessage(msgId, null);
	}
	
	
	private void sendMessage(int msgId, Object objMsg) {
		// A null handler makes the whole delete run with no messages at all.
		if ( handler != null ) {
			handler.obtainMessage(msgId, objMsg).sendToTarget();
		}
	}
	
	
}
