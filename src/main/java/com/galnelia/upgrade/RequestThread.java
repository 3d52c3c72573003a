/*
 * Base class for one Volley request run from a short-lived thread. A subclass constructor sets
 * request and passes this object as both listeners, and start() posts a start message and enqueues
 * the request. Volley then calls onResponse or onErrorResponse. Each of these posts a result or
 * error message and then a stop message to the handler, and every message carries reqType in arg1.
 */
package com.galnelia.upgrade;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RequestThread extends Thread implements Response.Listener<String>, Response.ErrorListener {

	public static final int MSG_REQUEST_START = 1;		// 请求升级数据开始
	public static final int MSG_REQUEST_STOP = 2;		// 请求升级数据结束
	public static final int MSG_REQUEST_OK = 3;			// 请求升级数据成功
	public static final int MSG_REQUEST_ERROR = 4;		// 请求升级数据失败
	
	protected Handler myHandler;
	protected int reqType;
	protected RequestQueue reqQueue;
	protected Request<String> request;
	
	public RequestThread(Handler handler, int reqType, RequestQueue reqQueue) {
		
		this.myHandler = handler;
		this.reqType = reqType;
		this.reqQueue = reqQueue;
	}

	@Override
	public void run() {

		// If a subclass has set no request, nothing is sent, not even a start message.
		if( this.request != null ) {
			sendMessage(MSG_REQUEST_START);
			reqQueue.add(this.request);
		}
	}

	@Override
	public void onResponse(String response) {

		// A null body becomes an empty string, because RequestHandler calls toString on obj.
		sendMessage(MSG_REQUEST_OK, response == null ? "" : response);
		sendMessage(MSG_REQUEST_STOP);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		sendMessage(MSG_REQUEST_ERROR, localizeErrorMessage(error));
		sendMessage(MSG_REQUEST_STOP);
	}

	/**
	 * Maps known socket error texts to fixed Chinese messages. A null error, or one with a null
	 * message, gives the default connection-failure text. Any message containing "after" is
	 * reported as a timeout, and any other text is passed through unchanged.
	 */
	private String localizeErrorMessage(VolleyError error) {
		
		String message = "网络连接失败！请检查网络设置";
		if( error != null && error.getMessage() != null ) {
			
			String errmsg = error.getMessage();
			if( errmsg.indexOf("Network is unreachable") >= 0 ) 
				message = "网络连接未打开";
			else if( errmsg.indexOf("Connection refused") >= 0 ) 
				message = "网络连接失败！请检查网络设置";
			else if( errmsg.indexOf("Invalid argument") >= 0 ) 
				message = "网络连接失败！参数错误";
			else if( errmsg.indexOf("after") >= 0 ) 
				message = "网络连接超时！";
			else 
				message = error.getMessage();
		}
		return message;
	}
	
	protected void sendMessage(int msgKey) {
		sendMessage(msgKey, null);
	}

	protected void sendMessage(int msgKey, Object msgValue) {
		
		if( myHandler != null ) {
			// The handler is optional; with a null handler every event is silently discarded.
			myHandler.obtainMessage(msgKey, reqType, 0, msgValue).sendToTarget();
		}
	}
}
