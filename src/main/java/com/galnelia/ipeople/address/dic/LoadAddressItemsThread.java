/*
 * Reads all AddressInfo rows from address.db on its own thread and reports through a Handler. It
 * sends a start message, then the rows serialized as JSON, or the SQL error text if the query
 * fails.
 */
package com.galnelia.ipeople.address.dic;

import android.os.Handler;

import com.galnelia.ipeople.models.AddressInfo;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.utils.MyAppLog;
import com.galnelia.utils.MyJson;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LoadAddressItemsThread extends Thread{

	public static final int MSG_GET_DIC_START = 301;
	public static final int MSG_GET_DIC_DATA = 302;
	public static final int MSG_GET_DIC_ERROR = 303;
	
	private Handler handler;

	private String dicName;

	private static final int MSG_GET_DIC = 300;

	public LoadAddressItemsThread(Handler handler,String dicName) {
		this.handler = handler;
		this.dicName = dicName;
	}

	@Override
	public void run() {			
		List<AddressInfo> dicItems = null;  		 
		try {					    			
			sendMessage(MSG_GET_DIC_START);					
			dicItems = this.getDicItems(dicName);
			if (dicItems != null) {
				// The rows are sent as a JSON string, so clearing the list in finally does not
				// affect what the receiver gets.
				sendMessage(MSG_GET_DIC_DATA,MyJson.toJson(dicItems)); 	
			}
		}catch(SQLException sqlx){
			sendMessage(MSG_GET_DIC_ERROR,sqlx.getMessage());
			MyAppLog.exception(sqlx);
		}finally {
			if(dicItems!=null){
				dicItems.clear();
			}
		}
	}	
	
	/**
	 * Opens address.db and returns every AddressInfo row with no ordering applied. The helper is
	 * always closed, even when the query throws.
	 */
	public List<AddressInfo> getDicItems(String dicName) throws SQLException {
		DBHelper db = null;
		try {			
			db = new DBHelper("address.db");					
			QueryBuilder<AddressInfo, String> qb = (QueryBuilder<AddressInfo, String>) db
					.getDao(AddressInfo.class).queryBuilder();
			return qb.query();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}		
	
	private void sendMessage(int what){
		sendMessage(what,null);
	}
	
	private void sendMessage(int what,Object args){
		// With no handler the thread still queries but reports nothing.
		if(handler!=null){
			handler.obtainMessage(what, args).sendToTarget();
		}
	}	
}
