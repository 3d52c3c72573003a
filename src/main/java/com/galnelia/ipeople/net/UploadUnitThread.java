/*
 * Uploads the current user's locally stored unit records to the web service and deletes each one
 * from unit.db once the server accepts it, reporting progress to the handler as message codes. run
 * checks connectivity, then either pages through pending units in batch mode or uploads the single
 * ID given to setUploadMode. Each unit is sent as one Base64-encoded JSON parameter. A unit counts
 * as uploaded only when the server answers OK and the local delete succeeds.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 上传单位信息
 * 
 */
public class UploadUnitThread extends WebServiceThread {

	/**
	 * 开始上传
	 */
	public final static int MSG_UPLOAD_UNIT_START = 2501;
	/**
	 * 上传成功
	 */
	public final static int MSG_UPLOAD_UNIT_ROWNUM = 2502;
	/**
	 * 上传完成
	 */
	public final static int MSG_UPLOAD_UNIT_FINISHED= 2503;
	/**
	 * 上传失败
	 */
	public final static int MSG_UPLOAD_UNIT_FAILED= 2504;
	/**
	 * 上传异常
	 */
	public final static int MSG_UPLOAD_UNIT_ERROR = 2505;
	
	/**
	 * ID uploaded in single mode; read only when isBatch is false.
	 */
	private String unitId = "";
	/**
	 * Batch mode is the default; run reads both fields, so set them through setUploadMode before
	 * the thread starts.
	 */
	private boolean isBatch = true;
	
	/**
	 * 构造函数
	 * 
	 * @param aHandler
	 */
	public UploadUnitThread(final Handler aHandler) {
		super(aHandler);
	}

	@Override
	public void run() {
		sendMessage(MSG_UPLOAD_UNIT_START);
		if (!webSev.connNet()) {
			sendNoNetMsg();
		} else if(isBatch){
			uploadBatch();
		}else{
			uploadSingle(unitId);
		}
	}

	/**
	 * 上传模式
	 * @param isBatch 批量模式
	 * @param unitId 单个单位ID
	 */
	public void setUploadMode(boolean isBatch,String unitId){
		this.isBatch = isBatch;
		this.unitId = unitId;
	}
	
	@SuppressWarnings("null")
	private void uploadBatch(){
		List<UnitInfo> ls = null;
		try {
			int num = 0;
			// Each pass re-queries the first page, because every successful upload deletes its
			// row; e.g. with 15 pending units and a page size of 10, the passes see 10, 5 and then
			// an empty list, which sends FINISHED with 15.
			batch:
			for(int i = 0;i<MyDefins.UPLOAD_MAX_PAGE;i++){
				ls = getUnitInfo();
				if(ls!=null && ls.size()>0){
					for (UnitInfo unitInfo : ls) {
						// On false, uploadUnitInfo has already sent its failure message, so the
						// batch ends without FINISHED.
						if(uploadUnitInfo(unitInfo)){
							num +=1;
							sendMessage(MSG_UPLOAD_UNIT_ROWNUM,num);
						}else{
							// 有一条上传失败则停止整个批量上传
							break batch;
						}
					}
				}else{
					// Sent only when a query returns no rows; a run that uses every pass of
					// UPLOAD_MAX_PAGE on full pages ends without it.
					sendMessage(MSG_UPLOAD_UNIT_FINISHED,num);
					break;
				}
			}
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_UNIT_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(ls!=null) ls.clear();
		}
	}
	
	private void uploadSingle(String unitId){
		try {
			sendMessage(MSG_UPLOAD_UNIT_START);
			// A null result from queryForId means no such unit and is reported as FINISHED with a
			// count of 0.
			UnitInfo unitInfo = getUnitInfo(unitId);
			if(unitInfo==null){
				sendMessage(MSG_UPLOAD_UNIT_FINISHED,0);
			}else if(uploadUnitInfo(unitInfo)){
				sendMessage(MSG_UPLOAD_UNIT_FINISHED);
			}
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_UNIT_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传单位信息
	 * @param unitInfo 单位信息
	 * @return true 成功 or false 失败
	 * @throws SQLException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private boolean uploadUnitInfo(UnitInfo unitInfo) throws SQLException, IOException, XmlPullParserException{
		WebResult webResult = null;
		Map<String, String> params = null;
		try {
			params = new HashMap<String, String>(1);
			// The unit is serialized to JSON and Base64-encoded with the sauronsoftware codec; the
			// reply is decoded the same way.
			params.put("unitInfo", Base64.encode(MyJson.toJson(unitInfo)));
			String json = webSev.call("uploadUnit", params);
			webResult  = MyJson.fromJson(Base64.decode(json),WebResult.class);
			// A server OK followed by a failed local delete still returns false, which stops the
			// batch before the same row is fetched again.
			if(webResult.errorCode == WebErrorCode.RET_OK && delUnitInfo(unitInfo.id)){
				return true;
			}
			// Any result code other than RET_OK is passed to the handler as the WebResult itself.
			sendMessage(webResult);
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_UNIT_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(params!=null) params.clear();
		}
		return false;
	}
	
	private List<UnitInfo> getUnitInfo() throws SQLException{
		DBHelper db = null;
		List<UnitInfo> ls = new ArrayList<UnitInfo>(10);
		try {
			db = new DBHelper("unit.db");
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			QueryBuilder<UnitInfo, String> qb = dao.queryBuilder();
			
			// Unlike people, units are filtered only by the current user, oldest input_time first,
			// with at most UPLOAD_MAX_ROWNUM rows per page.
			qb.where().eq("input_user_id", Settings.getUserKey());
			qb.orderBy("input_time", true);
			qb.limit((long) MyDefins.UPLOAD_MAX_ROWNUM);
			ls = qb.query();
			return ls;
		} finally{
			if(db != null) db.close();
		}
	}
	
	private UnitInfo getUnitInfo(String unitId) throws SQLException{
		DBHelper db = null;
		try {
			db = new DBHelper("unit.db");
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			return dao.queryForId(unitId);
		} finally{
			if(db != null) db.close();
		}
	}
	
	/**
	 * 删除单位信息
	 * @param unitId 单位ID
	 * @return true 成功 or false 失败
	 */
	private boolean delUnitInfo(final String unitId){
		DBHelper db = null;
		try {
			db = new DBHelper("unit.db");
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				
				@Override
				public void onTransaction(DBHelper self) throws SQLException {
					// This call resolves to the two-argument overload below, not back to this
					// method.
					delUnitInfo(self, unitId);
				}
			});
			
			// The transaction's boolean result is returned directly; unlike people, there is no
			// file to delete afterwards.
			return db.transaction();
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(db!=null) db.close();
		}
		return false;
	}
	
	/**
	 * 删除单位信息记录
	 * @param db
	 * @param unitId
	 * @throws SQLException
	 */
	private void delUnitInfo(DBHelper db,String unitId) throws SQLException {
		Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
		dao.deleteById(unitId);
	}
}
