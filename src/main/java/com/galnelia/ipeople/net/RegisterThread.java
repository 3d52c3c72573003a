/*
 * Registers this device with the web service and stores what the server returns. run posts a start
 * message, checks the network, and sends the device id to the "register" call. It then
 * Base64-decodes the reply and parses it as JSON into a WebResult. On error code zero it applies
 * the registration in a fixed order: company settings, then the organization table, then the user
 * table. It stops with a failed message at the first step that fails, and posts success only when
 * all three succeed; every outcome reaches the caller as a message on the handler given to the
 * constructor.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.RegInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyDeviceUtils;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class RegisterThread extends WebServiceThread {
	
	/**
	 * Message codes posted to the handler during run; update is sent only after the server reports
	 * error code zero, before anything local is written.
	 */
	public final static int MSG_REGISTER_START = 1701;
	public final static int MSG_REGISTER_UPDATE = 1702;
	public final static int MSG_REGISTER_SUCCEED = 1703;
	public final static int MSG_REGISTER_FAILED = 1704;
	public final static int MSG_REGISTER_ERROR = 1705;

	public RegisterThread(Handler _handler){
		super(_handler);
	}
	
	public void run(){
		sendMessage(MSG_REGISTER_START);
		if(!webSev.connNet()){
			this.sendNoNetMsg();
			return;
		}
		Map<String, String> deviceInfos = null;
		try {
			deviceInfos = new HashMap<String, String>(1);
			deviceInfos.put("deviceId", MyDeviceUtils.getDeviceId(MyApplication.getAppContext()));
			// The service answers with a Base64 string; decoding it yields the JSON text of a
			// WebResult, whose result field holds a further JSON RegInfo.
			String b64Value = webSev.call("register", deviceInfos);
			WebResult webResult = MyJson.fromJson(Base64.decode(b64Value), WebResult.class);
			if(webResult.errorCode == 0){
				sendMessage(MSG_REGISTER_UPDATE);
				RegInfo regInfo = MyJson.fromJson(webResult.result, RegInfo.class);
				// A null RegInfo means the server returned no registration for this device id, and
				// nothing local has been changed yet.
				if(regInfo == null){
					sendMessage(MSG_REGISTER_FAILED, "未找到与该设备对应的注册信息,请检查设备编号是否正确!");
					return;
				}
				// A failing step returns at once, so later steps never run, but the steps before
				// it stay applied.
				if(!updateSettings(regInfo)){
					sendMessage(MSG_REGISTER_FAILED, "更新系统设置失败!");
					return;
				}
				if(!updateOrgInfo(regInfo)){
					sendMessage(MSG_REGISTER_FAILED, "更新组织机构失败!");
					return;
				}
				if(!updateUserInfo(regInfo)){
					sendMessage(MSG_REGISTER_FAILED, "更新用户信息失败!");
					return;
				}
				sendMessage(MSG_REGISTER_SUCCEED);
			}else{
				// Any non-zero error code is handed on as the whole WebResult for the base class
				// to report.
				sendMessage(webResult);
			}
		} catch (IOException e) {
			sendMessage(MSG_REGISTER_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			sendMessage(MSG_REGISTER_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		} catch (Exception e) {
			sendMessage(MSG_REGISTER_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		} finally{
			if(deviceInfos != null)
				deviceInfos.clear();
		}
	}
	
	/**
	 * Copies the company, organization, device, permission and OCR fields into a CompanyInfo and
	 * returns whether Settings stored it.
	 */
	private boolean updateSettings(RegInfo regInfo){
		CompanyInfo coInfo = new CompanyInfo();
		coInfo.companyId = regInfo.companyId;
		coInfo.companyName = regInfo.companyName;
		coInfo.orgId = regInfo.orgId;
		coInfo.orgName = regInfo.orgName;
		coInfo.deviceNum = regInfo.deviceNum;
		coInfo.permission = regInfo.permission;
		coInfo.ocrSN = regInfo.ocrSN;
		coInfo.ocrTel = regInfo.ocrTel;
		return Settings.setCompanyInfo(coInfo);
	}
	
	private boolean updateOrgInfo(RegInfo regInfo){
		// A null orgInfos string, or one that parses to null, counts as success and leaves the org
		// table untouched.
		final List<OrgInfo> orgInfos = MyJson.fromJson(regInfo.orgInfos, new TypeToken<List<OrgInfo>>(){}.getType());
		if(orgInfos == null)
			return true;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction(){

				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					try {
						Dao<OrgInfo, String> orgDao = db.getDao(OrgInfo.class);
						// Replaces every org row except the one with id '0'; the delete and the
						// inserts run inside the same DBHelper transaction.
						orgDao.executeRaw("delete from org where id<>'0'");
						for(OrgInfo org : orgInfos){
							orgDao.create(org);
						}
					} catch (SQLException e) {
						// Rethrown so the transaction rolls back and the caller reports the failure.
						MyLog.exception(e);
						e.printStackTrace();
						throw e;
					}
				}
				
			});
			return db.transaction();
		} catch (SQLException e) {
			// This posts an error message here, and run then also posts a failed message for the
			// same failure, so the handler receives both.
			sendMessage(MSG_REGISTER_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
			return false;
		} finally{
			if(db != null)
				db.close();
			orgInfos.clear();
		}
		
	}
	
	private boolean updateUserInfo(RegInfo regInfo){
		final List<UserInfo> userInfos = MyJson.fromJson(regInfo.userInfos, new TypeToken<List<UserInfo>>(){}.getType());
		if(userInfos == null)
			return true;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction(){

				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					try {
						Dao<UserInfo, String> userDao = db.getDao(UserInfo.class);
						// Same replacement as for organizations, except that user rows with id '0'
						// and '00' are kept.
						userDao.executeRaw("delete from user where id<>'0' and id<>'00'");
						for(UserInfo user : userInfos){
							userDao.create(user);
						}
					} catch (SQLException e) {
						// Rethrown so the transaction rolls back and the caller reports the failure.
						MyLog.exception(e);
						e.printStackTrace();
						throw e;
					}
				}
				
			});
			return db.transaction();
		} catch (SQLException e) {
			sendMessage(MSG_REGISTER_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
			return false;
		} finally{
			if(db != null)
				db.close();
			userInfos.clear();
		}
	}
}
