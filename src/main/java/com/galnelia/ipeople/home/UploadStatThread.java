/*
 * Counts the records entered by the current user and reports each count to a Handler from a
 * background thread. The three counts come from people.db (rows of type People, then rows of type
 * Worker) and unit.db (all of the user's units). Each count is posted as a message whose obj is
 * the boxed count. A SQLException in any query is logged and reported as 0, so the receiver cannot
 * tell a failed query from an empty result.
 */
package com.galnelia.ipeople.home;

import android.os.Handler;

import com.galnelia.ipeople.defins.PeopleType;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.UnitInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UploadStatThread extends Thread {
	/**
	 * Message codes for the three counts. run() posts them in this order: people, worker, unit.
	 */
	public static final int MSG_UPLOAD_STAT_PEOPLE = 1301;
	public static final int MSG_UPLOAD_STAT_WORKER = 1302;
	public static final int MSG_UPLOAD_STAT_UNIT = 1303;

	/**
	 * May be null; run() then still performs all three queries but posts nothing.
	 */
	private Handler handler = null;

	public UploadStatThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		sendMessage(MSG_UPLOAD_STAT_PEOPLE, getPeopleCount());
		sendMessage(MSG_UPLOAD_STAT_WORKER, getWorkerCount());
		sendMessage(MSG_UPLOAD_STAT_UNIT, getUnitCount());
	}

	@SuppressWarnings("unused")
	private int getDicCount() {
		int count = 0;
		List<DicInfo> dicInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("dic.db");
			Dao<DicInfo, String> dao = db.getDao(DicInfo.class);
			QueryBuilder<DicInfo, String> qb = dao.queryBuilder();
			dicInfos = qb.query();
			if (dicInfos != null)
				count = dicInfos.size();
		} catch (SQLException e) {
			count = 0;
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (dicInfos != null)
				dicInfos.clear();
		}
		return count;
	}

	/**
	 * Loads every matching unit row and uses the list size as the count. The DB handle is closed
	 * in finally whether the query succeeded or threw.
	 */
	private int getUnitCount() {
		int count = 0;
		List<UnitInfo> unitInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("unit.db");
			Dao<UnitInfo, String> dao = db.getDao(UnitInfo.class);
			QueryBuilder<UnitInfo, String> qb = dao.queryBuilder();
			getUnitWhere(qb);
			unitInfos = qb.query();
			if (unitInfos != null)
				count = unitInfos.size();
		} catch (SQLException e) {
			count = 0;
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (unitInfos != null)
				unitInfos.clear();
		}
		return count;
	}

	/**
	 * Differs from getWorkerCount only in the where clause applied, getPeopleWhere instead of
	 * getWorkerWhere.
	 */
	private int getPeopleCount() {
		int count = 0;
		List<PeopleBaseInfo> baseInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
			QueryBuilder<PeopleBaseInfo, String> qb = dao.queryBuilder();
			getPeopleWhere(qb);
			baseInfos = qb.query();
			if (baseInfos != null)
				count = baseInfos.size();
		} catch (SQLException e) {
			count = 0;
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (baseInfos != null)
				baseInfos.clear();
		}
		return count;
	}

	/**
	 * Joins the type condition and the user-key condition with and(). For example, a row of type
	 * Worker with the same input_user_id matches getWorkerWhere but not this one.
	 */
	public void getPeopleWhere(QueryBuilder<PeopleBaseInfo, String> qb)
			throws SQLException {
		Where<PeopleBaseInfo, String> where = qb.where();
		where.eq("type", PeopleType.People);
		where.and().eq("input_user_id", Settings.getUserKey());
	}

	private int getWorkerCount() {
		int count = 0;
		List<PeopleBaseInfo> baseInfos = null;
		DBHelper db = null;
		try {
			db = new DBHelper("people.db");
			Dao<PeopleBaseInfo, String> dao = db.getDao(PeopleBaseInfo.class);
			QueryBuilder<PeopleBaseInfo, String> qb = dao.queryBuilder();
			getWorkerWhere(qb);
			baseInfos = qb.query();
			if (baseInfos != null)
				count = baseInfos.size();
		} catch (SQLException e) {
			count = 0;
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
			if (baseInfos != null)
				baseInfos.clear();
		}
		return count;
	}

	public void getWorkerWhere(QueryBuilder<PeopleBaseInfo, String> qb)
			throws SQLException {
		Where<PeopleBaseInfo, String> where = qb.where();
		where.eq("type", PeopleType.Worker);
		where.and().eq("input_user_id", Settings.getUserKey());
	}

	/**
	 * Units are filtered by owner only; unlike the people queries, there is no type condition.
	 */
	public void getUnitWhere(QueryBuilder<UnitInfo, String> qb)
			throws SQLException {
		Where<UnitInfo, String> where = qb.where();
		where.eq("input_user_id", Settings.getUserKey());
	}

	/**
	 * sendToTarget queues the message for the handler's own thread, so the receiver can touch UI
	 * safely while the queries run here.
	 */
	private void sendMessage(int what, Object obj) {
		if (handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}
}
