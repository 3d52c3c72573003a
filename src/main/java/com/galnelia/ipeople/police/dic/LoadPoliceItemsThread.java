/*
 * Reads every user from people.db except ids '0' and '00', sorted by id, on a background thread
 * and posts them to a Handler as a JSON string. run posts START, calls getDicItems, then posts
 * DATA with the serialized list, or ERROR with the exception message if the query fails. The
 * database is opened and closed within each getDicItems call, so nothing is held between runs.
 */
package com.galnelia.ipeople.police.dic;

import android.os.Handler;

import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyJson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoadPoliceItemsThread extends Thread {
	
	/** 取字典数据 */
	private static final int MSG_GET_DIC = 300;
	
	/** 开始取字典数据 */
	public static final int MSG_GET_DIC_START = 301;
	
	/** 取字典数据成功 */
	public static final int MSG_GET_DIC_DATA = 302;
	
	/** 取字典数据失败 */
	public static final int MSG_GET_DIC_ERROR = 303;
	
	/** 结果传递消息 */
	private Handler handler = null;

	/** 字典名称 */
	private String dicName = "";

	/**
	 * 构造方法
	 * 
	 * @param handler
	 *            Handler
	 * @param dicName
	 *            字典名称
	 */
	public LoadPoliceItemsThread(Handler handler, final String dicName) {
		this.handler = handler;
		this.dicName = dicName;
	}

	/**
	 * 线程运行方法
	 */
	@Override
	public void run() {
		List<UserInfo> dicItems = null;
		try {
			// 开始取字典数据
			sendMessage(MSG_GET_DIC_START);

			// 从本地数据库中取字典数据
			dicItems = getDicItems(dicName);
			// DATA is posted only for a non-null result; an empty table still posts DATA with an
			// empty JSON array.
			if (dicItems != null)
				sendMessage(MSG_GET_DIC_DATA, MyJson.toJson(dicItems));

		} catch (SQLException e) {
			sendMessage(MSG_GET_DIC_ERROR, e.getMessage());
			MyAppLog.exception(e);
		} finally {
			// Clearing happens after toJson, so the posted message holds a string and is
			// unaffected.
			if (dicItems != null)
				dicItems.clear();
		}
	}

	/**
	 * 从数据库中取字典数据
	 * 
	 * @param dicName
	 *            String 字典的名称
	 * @return List<UserInfo> 字典数据
	 * @throws SQLException
	 */
	public List<UserInfo> getDicItems(final String dicName)
			throws SQLException {
		DBHelper db = null;
		List<UserInfo> dicItems = null;
		try {
			db = new DBHelper("people.db");
			Dao<UserInfo, String> dao = db.getDao(UserInfo.class);
			
			QueryBuilder<UserInfo, String> qb = dao.queryBuilder();
			
			// getPoliceWhere changes qb in place and must run before query() for the filter and
			// order to apply.
			getPoliceWhere(qb);
			
			dicItems = qb.query();
		} finally {
			if (db != null)
				db.close();
		}
		return dicItems;
	}
	
	/**
	 * 组织联合查询
	 * @param qb 联合生成器
	 * @throws SQLException 发生数据库异常
	 */
	private void getPoliceWhere(QueryBuilder<UserInfo,String> qb) throws SQLException {
		// Dao is keyed by String, so id compares and sorts as text: "10" comes before "9".
		qb.where().ne("id", "0").and().ne("id", "00");
		
		qb.orderBy("id", true);
	}

	/**
	 * 该方法直接向主Activity发送消息
	 * 
	 * @param msg
	 *            消息标识
	 */
	private void sendMessage(int msg) {
		sendMessage(msg, null);
	}

	/**
	 * 该方法直接向主Activity发送消息
	 * 
	 * @param msg
	 *            消息标识
	 * @param data
	 *            消息中包含的参数数据
	 */
	private void sendMessage(int msg, Object data) {
		// With a null handler every message is dropped, and the thread still runs its query.
		if (handler != null)
			handler.obtainMessage(msg, data).sendToTarget();
	}

}
