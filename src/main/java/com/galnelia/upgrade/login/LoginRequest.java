/*
 * Posts the client's software identity as a URL-encoded form to a login address through Volley,
 * and hands the raw response string to the given listeners. When a SoftwareBaseInfo is supplied,
 * the body is a single encrypted, JSON-encoded field; otherwise Volley's default parameters apply.
 */
package com.galnelia.upgrade.login;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galnelia.upgrade.models.SoftwareBaseInfo;
import com.galnelia.upgrade.utils.UpgradeDes;
import com.galnelia.utils.MyJson;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:登录请求
 */
public class LoginRequest extends StringRequest
{
	private SoftwareBaseInfo softwareBaseInfo = null;

	/**
	 * @param loginUrl
	 * @param softwareBaseInfo
	 * @param listener
	 * @param errorListener
	 */
	public LoginRequest(final String loginUrl,
						SoftwareBaseInfo softwareBaseInfo,
			Response.Listener<String> listener, Response.ErrorListener errorListener) 
	{
		super(Request.Method.POST,loginUrl, listener, errorListener);
		this.softwareBaseInfo = softwareBaseInfo;
		// The timeout is 20 seconds with zero retries, so a slow login fails once instead of being
		// sent again.
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMap = new HashMap<String, String>(1);
		headerMap.put("Content-Type", "application/x-www-form-urlencoded");
		return  headerMap;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{		
		Map<String, String> params = null;
		if(softwareBaseInfo!=null) {
			params = new HashMap<String, String>(1);
			// The whole object becomes one form field named data: UpgradeDes encrypts it and
			// MyJson serialises the result.
			params.put("data", MyJson.toJson(UpgradeDes.encrypt(softwareBaseInfo)));
		}
		else {
			params = super.getParams();
		}
		return params;
	}
	
}
