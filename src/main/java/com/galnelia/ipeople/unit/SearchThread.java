/*
 * Queries unit.db for units entered by the current user, optionally filtered by name text from a
 * UnitWhere, and sends up to 500 rows to a Handler as one JSON string. run() sends START and calls
 * search(), which lets getWhere add filters and ordering, runs the query and sends DATA.
 */
package com.galnelia.ipeople.unit;

import android.os.Handler;

import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.models.UnitWhere;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/*
 * 通过Handler返回
 * 	msg.what   为MSG_SEARCH_XXX中的值
 * 	MSG.Object 为List<UnitInfo>转成的JSON值
 */
public class SearchThread extends Thread {

	public static final int MSG_SEARCH_UNIT_START = 2401; // 开始查询公司信息
	public static final int MSG_SEARCH_UNIT_DATA  = 2402; // 读取到公司信息，参数为List<UnitInfo> 转JSON
	public static final int MSG_SEARCH_UNIT_ERROR = 2403; // 查询公司信息出现异错误
	
	private Handler    handler     = null;
	private UnitWhere searchWhere  = null;
	

	public SearchThread(Handler handler, UnitWhere searchWhere) {
		this.handler = handler;
		this.searchWhere = searchWhere;
	}


	@Override
	public void run() {
		
		try {
			sendMessage(MSG_SEARCH_UNIT_START);
			search();			
		} catch (SQLException e) {
			sendMessage(MSG_SEARCH_UNIT_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		}
	}

	
	public void search() throws SQLException {
		
		DBHelper db = null;
		List<UnitInfo> list = null;
		// The inner catch takes every exception, logs it and sends ERROR in place of DATA.
		try {
			try {
				db = new DBHelper("unit.db");
				
				QueryBuilder<UnitInfo, String> qb = (QueryBuilder<UnitInfo, String>) db.getDao(UnitInfo.class).queryBuilder();
				getWhere(qb);
				
				qb.limit( Long.valueOf(500) );
				list = qb.query();
				
				// The JSON string is built before finally clears the list, so clearing it does not
				// change what was sent.
				sendMessage(MSG_SEARCH_UNIT_DATA, MyJson.toJson(list));
			} catch (Exception e) {
				sendMessage(MSG_SEARCH_UNIT_ERROR, e.getMessage());
				MyLog.exception(e);
			}
		} finally {
			if ( db   != null ) { db.close();     }
			if ( list != null ) { list.clear();   }
		}
	}

	
	public void getWhere(QueryBuilder<UnitInfo, String> qb) throws SQLException {
		
		// With no criteria or no builder, the query runs unfiltered and unordered.
		if ( searchWhere == null || qb == null ) {
			return;
		}
		
		Where<UnitInfo, String> where = qb.where();
		where.eq("input_user_id", Settings.getUserKey());
		
		// Only the trimmed length decides whether a filter is added; the pattern keeps the raw
		// text. That text is matched as a substring of legal_name, surname and first_name.
		if ( searchWhere.legalName.trim().length() > 0 ) {
			where.like("legal_name", "%" + searchWhere.legalName + "%");
			where.or().like("surname", "%" + searchWhere.legalName + "%");
			where.or().like("first_name", "%" + searchWhere.legalName + "%");
			where.and(2);
		}
		if ( searchWhere.unitName.trim().length() > 0 ) {
			where.and().like("unit_name", "%" + searchWhere.unitName + "%");
		}
		
		System.out.print( where.toString() );
		
		// false means descending, so the newest input_time comes first.
		qb.orderBy("input_time", false);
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
