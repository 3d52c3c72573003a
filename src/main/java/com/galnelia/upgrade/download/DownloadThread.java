/*
 * Ties a DownloadRequest to the RequestThread flow, passing itself as both the success and error
 * listener so results reach the handler as messages.
 */
package com.galnelia.upgrade.download;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.galnelia.upgrade.RequestThread;
import com.galnelia.upgrade.models.DownloadInfo;

public class DownloadThread extends RequestThread {

	public DownloadThread(Handler handler, int reqType, RequestQueue reqQueue, String downloadUrl, String sessionId, DownloadInfo downloadInfo) {

		super(handler, reqType, reqQueue);
		
		this.request = new DownloadRequest(downloadUrl, sessionId, downloadInfo, this, this);
	}

}
