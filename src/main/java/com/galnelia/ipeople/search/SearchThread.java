/*
 * Runs a people search off the UI thread and reports back through a Handler: START first, then
 * either DATA carrying the matching rows as a JSON string, or ERROR carrying the SQLException
 * message. The query reads people.db through ORMLite and keeps only rows of the requested type
 * entered under the current user key. It optionally narrows by card number and name substrings and
 * returns at most the 500 newest by input time.
 */
package com.galnelia.ipeople.search;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWhere;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SearchThread extends Thread {
	
	public static final int MSG_SEARCH_PEOPLE_START = 1201;
	public static final int MSG_SEARCH_PEOPLE_DATA = 1202;
	public static final int MSG_SEARCH_PEOPLE_ERROR = 1203;
	
	private Handler handler = null;
	private PeopleWhere searchWhere = null;
	
	public SearchThread(Handler handler, PeopleWhere peopleWhere) {
		this.handler = handler;
		this.searchWhere = peopleWhere;
	}
	
	
	@Override
	public void run() {
		try {
			sendMessage(MSG_SEARCH_PEOPLE_START);
			search();
		} catch (SQLException e) {
			sendMessage(MSG_SEARCH_PEOPLE_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	public void search() throws SQLException {
		DBHelper dbHelper = null;
		List<PeopleBaseInfo> infos = null;
		
		try {
			dbHelper = new DBHelper("people.db");
			Dao<PeopleBaseInfo, String> peopleBaseInfoDao = dbHelper.getDao(PeopleBaseInfo.class);
			QueryBuilder<PeopleBaseInfo, String> peopleBaseInfoBuilder = peopleBaseInfoDao.queryBuilder();
			
			getWhere(peopleBaseInfoBuilder);
			// Combined with the descending input_time order set in getWhere, the limit keeps the
			// 500 most recently entered rows.
			peopleBaseInfoBuilder.limit((long)500);
			infos = peopleBaseInfoBuilder.query();
			
			sendMessage(MSG_SEARCH_PEOPLE_DATA, MyJson.toJson(infos));
		} finally {
			// 释放数据库资源
			if (dbHelper != null) {
				dbHelper.close();
			}
			
			if (infos != null) {
				// The rows were already serialized to JSON before this point, so clearing the list
				// does not affect the message that was sent.
				infos.clear();
			}
		}
	}
	
	public void getWhere(QueryBuilder<PeopleBaseInfo, String> qb) throws SQLException {
		if (searchWhere != null && qb != null) {
			Where<PeopleBaseInfo, String> where = qb.where();
			
			// 检索条件，类型、身份证、姓名
			where.eq("type", searchWhere.type);
			where.and();
			where.eq("input_user_id", Settings.getUserKey());
			// The blank check uses a trimmed copy but the pattern uses the raw value, so a card
			// number of " 12" becomes the pattern "% 12%". A value of only spaces adds no
			// condition.
			if (searchWhere.cardId.trim().length() > 0) {
				where.and();
				where.like("card_id", "%" + searchWhere.cardId + "%");
			}
			if (searchWhere.name.trim().length() > 0) {
				where.and();
				where.like("name", "%" + searchWhere.name + "%");
			}
			// 录入时间降序
			qb.orderBy("input_time", false);
		}
	}
	
	private void sendMessage(int what) {
		sendMessage(what, null);
	}
	
	private void sendMessage(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
