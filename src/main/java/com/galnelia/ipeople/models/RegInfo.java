/*
 * Holds a company's registration data: the same identity, organization, device, permission and OCR
 * fields as CompanyInfo, plus orgInfos and userInfos, each stored as one string rather than a
 * list. deviceNum defaults to "01" and the rest to empty strings.
 */
package com.galnelia.ipeople.models;

/**
 * 客户公司注册信息.
 */
public class RegInfo {
    public String companyId;		//公司编号.
    public String companyName;		//公司名称.
    public String orgId;			//公司所属机构编号.
    public String orgName;		    //公司所属机构名称.
    public String deviceNum;		//公司设备编号.
    public String permission;	    //公司可操作项.
    public String ocrTel;			//OCR证书电话.
    public String ocrSN;			//OCR证书号.
    public String orgInfos;		    //机构编号列表.
    public String userInfos;		//用户名称列表.

    public RegInfo() {
        companyId = "";
        companyName = "";
        orgId = "";
        orgName = "";
        deviceNum = "01";
        permission = "";
        ocrTel = "";
        ocrSN = "";
        orgInfos = "";
        userInfos = "";
    }
}
