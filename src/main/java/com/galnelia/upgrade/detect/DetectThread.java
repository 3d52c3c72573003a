/*
 * Ties a DetectRequest to the RequestThread flow, passing itself as both the success and error
 * listener so results reach the handler as messages.
 */
package com.galnelia.upgrade.detect;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.galnelia.upgrade.RequestThread;
import com.galnelia.upgrade.models.SoftwareBaseInfo;

public class DetectThread extends RequestThread {

	public DetectThread(Handler handler, int reqType, RequestQueue reqQueue, String detectUrl, String sessionId, SoftwareBaseInfo softwareBaseInfo) {
		
		super(handler, reqType, reqQueue);

		this.request = new DetectRequest(detectUrl, sessionId, softwareBaseInfo, this, this);
	}

}
