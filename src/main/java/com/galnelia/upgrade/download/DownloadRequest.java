/*
 * Downloads an upgrade file with a POST. The query string carries the encoded download info, and
 * the session id goes in a JSESSIONID cookie. parseNetworkResponse runs on a Volley worker thread.
 * It saves the body to saveAsPath plus saveAsFileName only when the ErrorCode header is "1", and
 * otherwise turns the response into an error.
 */
package com.galnelia.upgrade.download;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galnelia.upgrade.models.DownloadInfo;
import com.galnelia.upgrade.utils.UpgradeDes;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyLog;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest extends StringRequest {

	private String sessionId = "";
	private DownloadInfo downloadInfo = null;
	
	public DownloadRequest(String downloadUrl, String sessionId, DownloadInfo downloadInfo, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		// softwareId, versionCode and serverFileName go through UpgradeDes.encrypt, and serverPath
		// goes through Base64; each value is then percent-encoded by Uri.encode. downloadInfo must
		// be non-null, because its fields are read before super runs.
		super(Method.POST, 
			  downloadUrl + String.format("?softwareid=%s&versioncode=%s&serverpath=%s&servername=%s", 
					  Uri.encode(UpgradeDes.encrypt(downloadInfo.softwareId)), 
					  Uri.encode(UpgradeDes.encrypt(downloadInfo.versionCode)), 
					  Uri.encode(Base64.encode(downloadInfo.serverPath)), 
					  Uri.encode(UpgradeDes.encrypt(downloadInfo.serverFileName))),
					  listener, errorListener);
		
		this.sessionId = sessionId;
		this.downloadInfo = downloadInfo;
		
		// 设置响应时间
		setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));        
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Cookie", "JSESSIONID=" + sessionId);
		
	    return headers;
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		return super.getParams();
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

		// The old file is deleted before the result code is checked, so a failed download also
		// leaves no earlier copy at that path.
		try {
			
			// 先删除已经存在的文件
			MyFile.deleteFile(downloadInfo.saveAsPath + downloadInfo.saveAsFileName);
			
			// 下载结果代码
			String errorCode = response.headers.get("ErrorCode");
			if( errorCode.equals("1") ) {

				// 保存下载文件
				MyFile.saveAsFile(response.data, downloadInfo.saveAsPath, downloadInfo.saveAsFileName);
			}
			else {
				
				String error = "升级文件下载失败！错误代码[" + errorCode + "]";
				MyLog.error(error);
				return Response.error(new VolleyError(error));
			}
			
		} catch (IOException e) {

			MyLog.exception(e);
			e.printStackTrace();
			// An IOException from the delete or the save becomes a Volley error, so the thread
			// reports an error and then a stop.
			return Response.error(new VolleyError("升级文件下载失败！", e));
		}
		
		// This line is reached only after a successful save; the base parse decodes the same bytes
		// into the string that the listener receives.
		return super.parseNetworkResponse(response);
	}
}
