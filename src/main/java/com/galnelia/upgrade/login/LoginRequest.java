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
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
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
			encryptSoftwareBaseInfo();
			params = new HashMap<String, String>(1);
			params.put("data", MyJson.toJson(softwareBaseInfo));
		}
		else {
			params = super.getParams();
		}
		return params;
	}
	/**
	 * 功能: 加密上送数据 到服务器
	 */
	private void encryptSoftwareBaseInfo()
	{
		if(softwareBaseInfo==null) return;
		softwareBaseInfo.softwareid = UpgradeDes.encrypt(softwareBaseInfo.softwareid);
		softwareBaseInfo.clientversioncode = UpgradeDes.encrypt(softwareBaseInfo.clientversioncode);
		softwareBaseInfo.clientdeviceid = UpgradeDes.encrypt(softwareBaseInfo.clientdeviceid);
		softwareBaseInfo.clientregionid = UpgradeDes.encrypt(softwareBaseInfo.clientregionid);
		softwareBaseInfo.companyorgid = UpgradeDes.encrypt(softwareBaseInfo.companyorgid);
		softwareBaseInfo.clientsoftwaretype = UpgradeDes.encrypt(softwareBaseInfo.clientsoftwaretype);
		softwareBaseInfo.clientcompanytype = UpgradeDes.encrypt(softwareBaseInfo.clientcompanytype);
		softwareBaseInfo.clientsoftwarecode = UpgradeDes.encrypt(softwareBaseInfo.clientsoftwarecode);

	}
	
}
