/*
 * Asks the web service for the server time and reports the outcome through the handler. It posts a
 * start message and, when offline, sends only the no-network message. Otherwise it calls
 * "syncTime" with no parameters, Base64-decodes the reply and parses the JSON into a WebResult.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SyncTimeThread extends WebServiceThread {

	public final static int MSG_SYC_TIME_START = 1601; // 正在同步
	public final static int MSG_SYC_TIME_SUCCEED = 1602; // 同步成功
	public final static int MSG_SYC_TIME_ERROR = 1603; // 同步失败
	
	public SyncTimeThread(Handler _handler){
		super(_handler);
	}
	
	public void run(){
		sendMessage(MSG_SYC_TIME_START);
		if(!webSev.connNet()){
			this.sendNoNetMsg();
			return;
		}
		try {
			String b64Value = webSev.call("syncTime", null);
			WebResult webResult = MyJson.fromJson(Base64.decode(b64Value), WebResult.class);
			// On RET_OK the result field is forwarded unparsed as the success payload; any other
			// code is sent as the whole WebResult, and exceptions become an error message with
			// localized text.
			if(webResult.errorCode == WebErrorCode.RET_OK){
				sendMessage(MSG_SYC_TIME_SUCCEED, webResult.result);
			}else{
				sendMessage(webResult);
			}
		} catch (IOException e) {
			sendMessage(MSG_SYC_TIME_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			sendMessage(MSG_SYC_TIME_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		} catch (Exception e) {
			// e.g. an empty or non-JSON reply, which leaves webResult null
			sendMessage(MSG_SYC_TIME_ERROR, this.localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
}
