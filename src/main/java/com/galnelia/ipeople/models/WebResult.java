/*
 * Holds a web service reply: a code, its message and a result string, defaulting to 0 and empty
 * strings.
 */
package com.galnelia.ipeople.models;

/**
 * Web Sevice返回信息.
 */
public class WebResult {
    public int errorCode;    //错误或成功编号.
    public String errorInfo; //错误或成功描述.
    public String result;    //返回结果.

    public WebResult() {
        errorCode = 0;
        errorInfo = "";
        result = "";
    }
}
