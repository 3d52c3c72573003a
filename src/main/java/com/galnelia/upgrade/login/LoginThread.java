/*
 * Specialises RequestThread for login: the constructor builds a LoginRequest and stores it in the
 * inherited request field. It passes the thread itself as both success and error listener, so
 * responses come back through RequestThread.
 */
package com.galnelia.upgrade.login;

import android.os.Handler;

import com.android.volley.RequestQueue;
import com.galnelia.upgrade.RequestThread;
import com.galnelia.upgrade.models.SoftwareBaseInfo;

/**
 * 功能: 登录请求线程
 */
public class LoginThread extends RequestThread
{
	/**
	 * @param handler
	 * @param requestType
	 * @param queue
	 * @param loginUrl
	 * @param softwareBaseInfo
	 */
	public LoginThread(final Handler handler,final int requestType,
					   final RequestQueue queue,
					   final String loginUrl,
					   SoftwareBaseInfo softwareBaseInfo)
	{
		super(handler,requestType,queue);
		request = new LoginRequest(loginUrl,softwareBaseInfo, this, this);	
	}

}
