/*
 * Uploads the current user's locally stored person records to the web service and then deletes
 * each uploaded record locally, reporting progress to the handler as message codes. run checks
 * connectivity, then either works through people.db page by page in batch mode or uploads the one
 * ID given to setUploadMode. Each record is sent as Base64-encoded JSON of its base info, with the
 * photo embedded, plus its live info. A record counts as uploaded only when the server answers OK
 * and the local delete succeeds.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.defins.PeopleType;
import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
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
 * 上传人员信息
 * 
 */
public class UploadPeopleThread extends WebServiceThread {

	/**
	 * 开始上传
	 */
	public final static int MSG_UPLOAD_PEOPLE_START = 1401;
	/**
	 * 上传成功
	 */
	public final static int MSG_UPLOAD_PEOPLE_ROWNUM = 1402;
	/**
	 * 上传完成
	 */
	public final static int MSG_UPLOAD_PEOPLE_FINISHED= 1403;
	/**
	 * 上传失败
	 */
	public final static int MSG_UPLOAD_PEOPLE_FAILED= 1404;
	/**
	 * 上传异常
	 */
	public final static int MSG_UPLOAD_PEOPLE_ERROR = 1405;
	
	/**
	 * ID uploaded in single mode; read only when isBatch is false.
	 */
	private String peopleId = "";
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
	public UploadPeopleThread(final Handler aHandler) {
		super(aHandler);
	}

	@Override
	public void run() {
		// START is sent before the connectivity check, so the receiver gets it even when the
		// no-network message follows.
		sendMessage(MSG_UPLOAD_PEOPLE_START);
		if (!webSev.connNet()) {
			sendNoNetMsg();
		} else if(isBatch){
			uploadBatch();
		}else{
			uploadSingle(peopleId);
		}
	}

	/**
	 * 上传模式
	 * @param isBatch 批量模式
	 * @param peopleId 单个人员ID
	 */
	public void setUploadMode(boolean isBatch,String peopleId){
		this.isBatch = isBatch;
		this.peopleId = peopleId;
	}
	
	@SuppressWarnings("null")
	private void uploadBatch(){
		List<PeopleBaseInfo> ls = null;
		try {
			int num = 0;
			// Each pass re-queries the first page instead of moving an offset, because every
			// successful upload deletes its row; e.g. with 25 pending rows and a page size of 10,
			// the passes see 10, 10, 5 and then an empty list, which sends FINISHED with 25 if
			// UPLOAD_MAX_PAGE allows four passes.
			batch:
			for(int i = 0;i<MyDefins.UPLOAD_MAX_PAGE;i++){
				ls = getBaseInfo();
				if(ls!=null && ls.size()>0){
					for (PeopleBaseInfo peopleInfo : ls) {
						// On false, uploadPeopleInfo has already sent its own failure message, so
						// the batch ends without FINISHED.
						if(uploadPeopleInfo(peopleInfo)){
							num +=1;
							sendMessage(MSG_UPLOAD_PEOPLE_ROWNUM,num);
						}else{
							// 有一条上传失败则停止整个批量上传
							break batch;
						}
					}
				}else{
					// Reached only when a query returns no rows; if every pass is full, the loop
					// ends at UPLOAD_MAX_PAGE without this message.
					sendMessage(MSG_UPLOAD_PEOPLE_FINISHED,num);
					break;
				}
			}
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_PEOPLE_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(ls!=null) ls.clear();
		}
	}
	
	private void uploadSingle(String peopleId){
		try {
			sendMessage(MSG_UPLOAD_PEOPLE_START);
			// ORMLite's queryForId returns null when no row has this ID, which is reported as
			// FINISHED with a count of 0.
			PeopleBaseInfo peopleInfo = getBaseInfo(peopleId);
			if(peopleInfo==null){
				sendMessage(MSG_UPLOAD_PEOPLE_FINISHED,0);
			}else if(uploadPeopleInfo(peopleInfo)){
				// Success sends FINISHED with no count; a failure was already reported inside
				// uploadPeopleInfo.
				sendMessage(MSG_UPLOAD_PEOPLE_FINISHED);
			}
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_PEOPLE_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传人员信息
	 * @param baseInfo 基础信息
	 * @return true 成功 or false 失败
	 * @throws SQLException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private boolean uploadPeopleInfo(PeopleBaseInfo baseInfo) throws SQLException, IOException, XmlPullParserException	{
		WebResult webResult = null;
		Map<String, String> params = null;
		try {
			params = new HashMap<String, String>(2);
			// The photo is loaded into the record before serialization so it travels inside the
			// baseInfo JSON; an empty string means no photo file exists.
			baseInfo.photo = getPhoto(baseInfo.id);
			params.put("baseInfo", Base64.encode(MyJson.toJson(baseInfo)));
			PeopleLiveInfo liveInfo = getLiveInfo(baseInfo.id);
			params.put("liveInfo", Base64.encode(MyJson.toJson(liveInfo)));
			// Both parameters are JSON strings Base64-encoded with the sauronsoftware codec, and
			// the reply is decoded the same way before parsing.
			String json = webSev.call("uploadPeople", params);
			webResult  = MyJson.fromJson(Base64.decode(json),WebResult.class);
			// A server OK whose local delete fails still returns false, so the batch stops instead
			// of counting a row that the next page query would return again.
			if(webResult.errorCode == WebErrorCode.RET_OK && delPeopleInfo(baseInfo.id)){
				return true;
			}
			// Any result code other than RET_OK is passed to the handler as the WebResult itself.
			sendMessage(webResult);
		} catch (Exception e) {
			sendMessage(MSG_UPLOAD_PEOPLE_ERROR,localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(params!=null) params.clear();
		}
		return false;
	}
	
	private List<PeopleBaseInfo> getBaseInfo() throws SQLException{
		DBHelper db = null;
		List<PeopleBaseInfo> ls = new ArrayList<PeopleBaseInfo>(10);
		try {
			db = new DBHelper("people.db");
			Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
			QueryBuilder<PeopleBaseInfo, String> qb = dao.queryBuilder();
			
			// Only rows of type People entered by the current user are selected; ascending
			// input_time sends the oldest first, and the limit sets the page size.
			qb.where().eq("type", PeopleType.People).and().eq("input_user_id", Settings.getUserKey());
			qb.orderBy("input_time", true);
			qb.limit((long) MyDefins.UPLOAD_MAX_ROWNUM);
			ls = qb.query();
			return ls;
		} finally{
			// Each query opens and closes its own DBHelper, so no database handle is held across
			// the network call.
			if(db != null) db.close();
		}
	}
	
	private PeopleBaseInfo getBaseInfo(String peopleId) throws SQLException{
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
			return dao.queryForId(peopleId);
		} finally{
			if(db != null) db.close();
		}
	}
	
	private PeopleLiveInfo getLiveInfo(String peopleId) throws SQLException {
		DBHelper db = null;
		
		try {
			db = new DBHelper("people.db");
			Dao<PeopleLiveInfo, String> dao = db.getDao(PeopleLiveInfo.class);
			return dao.queryForId(peopleId);
		} finally{
			if(db != null) db.close();
		}
	}
	
	/**
	 * 获取照片的base64数据
	 * @param peopleId 人员ID
	 * @return String
	 * @throws IOException
	 */
	private String getPhoto(String peopleId) throws IOException {
		// delPeoplePhoto builds the same path, so the two must change together.
		String fileName = MyDevice.getExStoragePath() + "iPeople/photos/" + peopleId + ".jpg";
		if(!MyFile.isExistFile(fileName)) return "";
		
		byte[] photo = MyFile.readFile(fileName);
		// The DEFAULT flag of android.util.Base64 inserts line breaks into the output.
		return android.util.Base64.encodeToString(photo, android.util.Base64.DEFAULT);
	}
	
	/**
	 * 删除人口信息，包括基础信息、现况信息、图片文件
	 * @param peopleId 人员ID
	 * @return true 成功 or false 失败
	 */
	private boolean delPeopleInfo(final String peopleId){
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			// Both deletes run inside the callback that db.transaction() invokes; its boolean
			// result becomes this method's result.
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				
				@Override
				public void onTransaction(DBHelper self) throws SQLException {
					delPeopleBaseInfo(self, peopleId);
					delPeopleLiveInfo(self, peopleId);
				}
			});
			
			boolean rst =  db.transaction();
			// The photo is removed only after the transaction reports success, so a failed delete
			// keeps the file for the next attempt.
			if(rst) delPeoplePhoto(peopleId);
			return rst;
		} catch (SQLException e) {
			MyLog.exception(e);
			e.printStackTrace();
		}finally{
			if(db!=null) db.close();
		}
		return false;
	}
	
	/**
	 * 删除人口基础信息
	 * @param db
	 * @param peopleId
	 * @throws SQLException
	 */
	private void delPeopleBaseInfo(DBHelper db,String peopleId) throws SQLException {
		Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
		dao.deleteById(peopleId);
	}

	/**
	 * 删除人口现况信息
	 * @param db
	 * @param peopleId
	 * @throws SQLException
	 */
	private void delPeopleLiveInfo(DBHelper db,String peopleId) throws SQLException {
		Dao<PeopleLiveInfo, String> dao = db.getDao(PeopleLiveInfo.class);
		dao.deleteById(peopleId);
	}
	
	private void delPeoplePhoto(String peopleId){
		String fileName = MyDevice.getExStoragePath() + "iPeople/photos/" + peopleId + ".jpg";
		// A missing file is skipped, and the result of deleteFile is not checked.
		if(MyFile.isExistFile(fileName)) MyFile.deleteFile(fileName);
	}
}
