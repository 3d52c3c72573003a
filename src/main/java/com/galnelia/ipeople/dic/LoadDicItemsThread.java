/*
 * Loads the dictionary entries of one type from the local dic.db database on a background thread
 * and reports the outcome to a Handler. run sends a start message, queries through getDicItems,
 * then sends either the entries serialized to JSON or the exception message; the caller's Handler
 * switches on the three public codes.
 */
package com.galnelia.ipeople.dic;

import android.os.Handler;

import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyJson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 字典项查询线程
 */
public class LoadDicItemsThread extends Thread {

    /**
     * Private base value; the public codes follow it as 301 for start, 302 for data and 303 for
     * error.
     */
    private static final int MSG_GET_DIC = 300;
    public static final int MSG_GET_DIC_START = MSG_GET_DIC + 1;
    public static final int MSG_GET_DIC_DATA = MSG_GET_DIC_START + 1;
    public static final int MSG_GET_DIC_ERROR = MSG_GET_DIC_DATA + 1;
    
    private Handler handler = null;
    private String dicName  = "";
    
    public LoadDicItemsThread(Handler handler, String dicName) {
        this.handler = handler;
        this.dicName = dicName;
    }
    
    @Override
    public void run() {
        List<DicInfo> list = null;
        try {
            sendMessage(MSG_GET_DIC_START);
            list = getDicItems(dicName); 
            if (list != null) {
                // The list is sent as a JSON string, so clearing it in finally does not change
                // what the receiver gets.
                sendMessage(MSG_GET_DIC_DATA, MyJson.toJson(list));
            }
        } catch (SQLException e) {
            sendMessage(MSG_GET_DIC_ERROR, e.getMessage());
            MyAppLog.exception(e);
        } finally {
            if (list != null) list.clear();
        }
    }
    
    /**
     * 获取字典项
     */
    public List<DicInfo> getDicItems(String dicName) throws SQLException {
        List<DicInfo> list = null;
        DBHelper  db       = null;
        try {
            // A new helper is opened on each call and closed in finally, even when the query
            // throws; the SQLException then reaches run.
            db = new DBHelper("dic.db");
            Dao<DicInfo, String> dao = db.getDao(DicInfo.class);
            QueryBuilder<DicInfo, String> qb = dao.queryBuilder();
            getDicWhere(qb, dicName); // 字典查询
            list = qb.query();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
    /**
     * 查询条件
     */
    private void getDicWhere(QueryBuilder<DicInfo, String> qb, String dicName) 
            throws SQLException {
        // Matches entries whose type column equals the requested name, such as sex, in ascending
        // id order.
        qb.where().eq("type", dicName);
        qb.orderBy("id", true);
    }
    
    /**
     * 发送Message到UI
     */
    private void sendMessage(int what) {
        sendMessage(what, null);
    }
    /**
     * 发送Message到UI
     */
    private void sendMessage(int what, Object args) {
        // Without a handler, all messages are dropped.
        if (null != handler) {
            handler.obtainMessage(what, args).sendToTarget();
        }
    }
}
