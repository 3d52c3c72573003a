/*
 * Carries the header fields sent with web service requests; installType defaults to "3" and the
 * others to empty strings.
 */
package com.galnelia.ipeople.models;

/**
 * Web Sevice请求头信息.
 */
public class WebHeader {
    public String companyId;        //公司编号.
    public String deviceId;		    //终端设备编号.
    public String installType; 	    //安装方式.

    public WebHeader() {
        companyId = "";
        deviceId = "";
        installType = "3";
    }
}
