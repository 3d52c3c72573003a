/*
 * Entry point for upgrade requests. The constructor creates and starts a Volley queue, and each of
 * the login, detect and download methods starts a RequestThread subclass that enqueues one
 * request. Results return through the shared RequestHandler to whichever listener is set when each
 * message is handled, so the listener should be set before a request starts. release() stops the
 * queue and clears the listener, so later messages reach no one.
 */
package com.galnelia.upgrade;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galnelia.upgrade.defins.RequestType;
import com.galnelia.upgrade.detect.DetectThread;
import com.galnelia.upgrade.download.DownloadThread;
import com.galnelia.upgrade.login.LoginThread;
import com.galnelia.upgrade.models.DownloadInfo;
import com.galnelia.upgrade.models.SoftwareBaseInfo;

public class UpgradeApp {

	private RequestQueue reqQueue;
	/**
	 * Because it is created during construction, the handler binds to the looper of the thread
	 * that builds UpgradeApp.
	 */
	private RequestHandler reqHandler = new RequestHandler(this);
	public OnRequestListener listener;
	
	public UpgradeApp(Context context) {
		
		reqQueue = Volley.newRequestQueue(context);
		reqQueue.start();
	}

	public void setOnRequestListener(OnRequestListener listener) {
		this.listener = listener;
	}

	public void release() {
		reqQueue.stop();
		listener = null;
	}
	
	
	public void upgradeLogin(String loginUrl, SoftwareBaseInfo softwareBaseInfo) {
		
		if( reqQueue != null ) {
			new LoginThread(reqHandler, RequestType.Login, reqQueue, loginUrl, softwareBaseInfo).start();
		}
	}
	
	public void upgradeDetect(String detectUrl, String sessionId, SoftwareBaseInfo softwareBaseInfo) {
		
		if( reqQueue != null ) {
			new DetectThread(reqHandler, RequestType.Detect, reqQueue, detectUrl, sessionId, softwareBaseInfo).start();
		}
	}
	
	public void upgradeDownload(String downloadUrl, String sessionId, DownloadInfo downloadInfo) {
		
		if( reqQueue != null ) {
			new DownloadThread(reqHandler, RequestType.Download, reqQueue, downloadUrl, sessionId, downloadInfo).start();
		}
	}
}
