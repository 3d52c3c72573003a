/*
 * Passes progress messages posted by RequestThread on to the listener of an UpgradeApp. Each
 * callback runs on the thread of the looper this handler was bound to when it was created. The
 * message's what value picks the callback, arg1 carries the request type, and obj carries the
 * result or error text.
 */
package com.galnelia.upgrade;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RequestHandler extends Handler {

	/**
	 * A weak reference lets the UpgradeApp be collected while messages are still queued; any
	 * message that arrives after that is dropped.
	 */
	private WeakReference<UpgradeApp> refUpgrade = null;
	
	public RequestHandler(UpgradeApp upgrade) {
		refUpgrade = new WeakReference<UpgradeApp>(upgrade);
	}
	
	@Override
	public void handleMessage(Message msg) {
	
		UpgradeApp upgrade = refUpgrade.get();
		if( upgrade != null ) {
			switch (msg.what) {
			case RequestThread.MSG_REQUEST_START:	// 开始请求升级
				if( upgrade.listener != null) upgrade.listener.onStart(msg.arg1);
				break;
			case RequestThread.MSG_REQUEST_STOP:	// 请求升级结束
				if( upgrade.listener != null) upgrade.listener.onStop(msg.arg1);
				break;
			case RequestThread.MSG_REQUEST_OK:		// 请求升级成功
				if( upgrade.listener != null) upgrade.listener.onResponse(msg.arg1, msg.obj.toString());
				break;
			case RequestThread.MSG_REQUEST_ERROR:	// 请求升级失败
				if( upgrade.listener != null) upgrade.listener.onErrorResponse(msg.arg1, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}
}
