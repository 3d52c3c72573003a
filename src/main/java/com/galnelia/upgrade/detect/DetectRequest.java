/*
 * Builds the version-detect request as a form POST. getHeaders sends the session id as a
 * JSESSIONID cookie. getParams puts the software info through UpgradeDes.encrypt, serializes the
 * result with MyJson.toJson, and sends it as one data field.
 */
package com.galnelia.upgrade.detect;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galnelia.upgrade.models.SoftwareBaseInfo;
import com.galnelia.upgrade.utils.UpgradeDes;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

public class DetectRequest extends StringRequest{

	private String sessionId = "";
	private SoftwareBaseInfo softwareBaseInfo = null;	
	
	public DetectRequest(String detectUrl, String sessionId, SoftwareBaseInfo softwareBaseInfo, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		
		// The retry policy set below gives each request a 20-second timeout and no retries.
		super(Method.POST, detectUrl, listener, errorListener);
		this.sessionId = sessionId;
		this.softwareBaseInfo = softwareBaseInfo;
		
		// 设置响应时间
		setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));	
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// A null sessionId produces the cookie text JSESSIONID=null.
		headers.put("Cookie", "JSESSIONID=" + sessionId);
		
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		
		Map<String, String> params;
		if( softwareBaseInfo != null ) {
			
			// 加密软件基本信息（加密的是副本，调用方的对象不变）
			params = new HashMap<String, String>(1);
			params.put("data", MyJson.toJson(UpgradeDes.encrypt(softwareBaseInfo)));
		}
		else {
			// Without software info, the request falls back to the base params, which Volley
			// leaves null, so no form body is sent.
			params = super.getParams();
		}

		return params;
	}

}
