/*
 * Base thread for web-service calls. It holds the Handler that receives results and a WebSev built
 * when the thread object is created. Subclasses override run() and report through the sendMessage
 * overloads, which drop messages when the handler is null.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.WebResult;

/**
 * 调用WebService的线程
 */
public class WebServiceThread extends Thread {
    /** 操作成功<br>msg.obj=result */
    public static final int MSG_WEB_SEV_OK = 1801;
    /** 设备未登记<br>msg.obj=errorInfo */
    public static final int MSG_WEB_SEV_NOTREG = 1802;
    /** 设备已停用<br>msg.obj=errorInfo */
    public static final int MSG_WEB_SEV_DISABLED = 1803;
    /** 服务被拒绝<br>msg.obj=errorInfo */
    public static final int MSG_WEB_SEV_REJECT = 1804;
    /** 无可用网络<br>msg.obj=errorInfo */
    public static final int MSG_WEB_SEV_NONET = 1805;
    /** 服务端拋出错误<br>msg.obj=errorInfo */
    public static final int MSG_WEB_SEV_ERROR = 1806;


    protected WebSev webSev = null;
    protected Handler myHandler = null;

    public WebServiceThread(Handler handler) {
        this.myHandler = handler;
        webSev = new WebSev();
    }

    @Override
    public void run() {
        // Thread.run with no Runnable does nothing, so subclasses supply the work.
        super.run();
    }

    protected void sendNoNetMsg() {
        sendMessage(MSG_WEB_SEV_NONET, "网络连接不可用");
    }

    /**
     * 发送服务返回消息
     */
    protected void sendMessage(WebResult ret) {
        // Each known server code maps to its own message, and a code outside these five sends
        // nothing. Only server-thrown errors pass through localizeErrorMessage.
        switch (ret.errorCode) {
        // 0: 操作成功
        case WebErrorCode.RET_OK:
            sendMessage(MSG_WEB_SEV_OK, ret.result);
            break;
        // 1: 设备未登记
        case WebErrorCode.RET_NOT_REG:
            sendMessage(MSG_WEB_SEV_NOTREG, ret.errorInfo);
            break;
        // 2: 设备已停用
        case WebErrorCode.RET_DISABLED:
            sendMessage(MSG_WEB_SEV_DISABLED, ret.errorInfo);
            break;
        // -1: 服务被拒绝
        case WebErrorCode.RET_REJECT:
            sendMessage(MSG_WEB_SEV_REJECT, ret.errorInfo);
            break;
        // -9: 服务端抛出错误
        case WebErrorCode.RET_ERROR:
            sendMessage(MSG_WEB_SEV_ERROR, localizeErrorMessage(ret.errorInfo));
            break;
        }
    }

    /**
     * 发送空消息
     */
    protected void sendMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * 发送消息
     */
    protected void sendMessage(int what, Object args) {
        if (myHandler != null) {
            // obtainMessage places args in msg.obj, and the message is then handled on the
            // handler's thread.
            myHandler.obtainMessage(what, args).sendToTarget();
        }
    }

    /**
     * 转换错误消息内容
     */
    protected String localizeErrorMessage(String errorInfo) {
        // An exception may carry no message; it is shown as an empty text.
        if (errorInfo == null)
            return "";
        // The checks run in order and the first match wins. The last check matches any text
        // containing after, e.g. a connect error ending in after 30000ms becomes the timeout text.
        // Text that matches none is returned unchanged.
        if (errorInfo.indexOf("Connection refused") >= 0)
            errorInfo = "网络连接失败！请检查网络设置";
        else
        if (errorInfo.indexOf("Network is unreachable") >= 0)
            errorInfo = "网络连接未打开";
        else
        if (errorInfo.indexOf("Invalid argument") >= 0)
            errorInfo = "网络连接失败！参数错误";
        else
        if (errorInfo.indexOf("after") >= 0)
            errorInfo = "网络连接超时！";

        return errorInfo;
    }
}
