/*
 * Inserts one person's base and live records into people.db on a background thread, then moves the
 * captured photo into place and reports progress to a Handler. run sends START and does both
 * inserts in one DBHelper transaction through the OnInTransaction callback. When transaction()
 * returns true it moves the photo and sends SUCCEED; when it returns false it sends FAILED. An
 * SQLException escaping the setup sends ERROR with its message. cratePeopleId is a static helper
 * that builds a new id from Settings and uses none of the thread's fields.
 */
package com.galnelia.ipeople.people;

import android.os.Handler;

import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

public class AddPeopleThread extends Thread {
	/**
	 * Codes 401 to 404 are this thread's message what values; the edit, delete and details threads
	 * use 501, 601 and 701 upward, so the ranges do not overlap.
	 */
	public static final int MSG_ADD_PEOPLE_START = 401;
	public static final int MSG_ADD_PEOPLE_SUCCEED = 402;
	public static final int MSG_ADD_PEOPLE_FAILED = 403;
	public static final int MSG_ADD_PEOPLE_ERROR = 404;

	private Handler handler = null;
	private PeopleBaseInfo baseInfo = null;
	private PeopleLiveInfo liveInfo = null;

	public AddPeopleThread(Handler mHandler, PeopleBaseInfo pbi, PeopleLiveInfo pli) {
		handler = mHandler;
		baseInfo = pbi;
		liveInfo = pli;
	}

	/**
	 * Joins the company id, a device number padded to at least two characters, the short date
	 * minus its first two characters and the next order number from Settings. For example, device
	 * number "7" becomes "07" while "12" is kept.
	 */
	public static String cratePeopleId() {
		// 生成人员ID编号
		// (公司id+设备编号+日期+编号)
		CompanyInfo ci = Settings.getCompanyInfo();
		String companyId = ci.companyId;
		String deviceNum = ci.deviceNum;
		if (deviceNum.trim().length() <= 1) {
			deviceNum = "0" + deviceNum;
		}
		String nowDate = MyDateTime.getNowShort(false).substring(2);
		String orderId = Settings.createPeopleId();

		String newPeopleId = String.format("%s%s%s%s", companyId, deviceNum,
				nowDate, orderId);

		return newPeopleId;
	}

	@Override
	public void run() {
		sendMessage(MSG_ADD_PEOPLE_START);

		DBHelper dbh = null;
		try {
			dbh = new DBHelper("people.db");
			dbh.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper dbh) throws SQLException {
					// SQL errors are logged inside addPeopleInfo and rethrown, so the transaction
					// rolls back and FAILED is sent.
					addPeopleInfo(dbh);
				}
				
			});
			if (dbh.transaction()) {
				// The photo is moved only after the records are committed. A failed move is only
				// logged, so SUCCEED is still sent.
				addPeoplePhoto();
				sendMessage(MSG_ADD_PEOPLE_SUCCEED);
			} else {
				sendMessage(MSG_ADD_PEOPLE_FAILED);
			}
		} catch (SQLException e) {
			sendMessage(MSG_ADD_PEOPLE_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			// dbh is null only when the DBHelper constructor threw, and then there is nothing to
			// close.
			if (dbh != null) {
				dbh.close();
			}
		}
		
		
		
	}
	
	private void addPeopleInfo(DBHelper dbh) throws SQLException {
		try {
			addPeopleBaseInfo(dbh);
			addPeopleLiveInfo(dbh);
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
			throw e;
		}
	}

	private void addPeopleBaseInfo(DBHelper dbh) throws SQLException {
		// 添加人员基本信息
		Dao<PeopleBaseInfo, String> daoBase = dbh.getDao(PeopleBaseInfo.class);
		daoBase.create(baseInfo);
	}

	private void addPeopleLiveInfo(DBHelper dbh) throws SQLException {
		// 添加人员生活信息
		Dao<PeopleLiveInfo, String> daoLive = dbh.getDao(PeopleLiveInfo.class);
		daoLive.create(liveInfo);
	}

	private void addPeoplePhoto() {
		if (baseInfo == null || baseInfo.photo == null ||  baseInfo.photo.trim().length() <= 0) {
			return;
		}
		String sdPath = MyDevice.getExStoragePath();
		// The capture is always read from the fixed temp name people.jpg and renamed to the stored
		// photo name under photos.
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

	/**
	 * With no handler the work still runs but no message is posted. The one-argument overload
	 * passes a null obj.
	 */
	private void sendMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

}
