package com.galnelia.upgrade.models;

/**
 * 功能:登录信息
 */

public class LoginInfo
{
	public String sessionid          = "";    //系统登录会话ID
	public String softwareid         = "";    //当前软件标识号
	public String versioncode        = "";    //当前软件版本号    1.1.1.10
	public String companynum         = "";    //单位标识号
	public String softwarecode       = "001"; //软件标识号number(3)
	public String companyname        = "";    //单位名称
	public String softwareregion     = "";    //软件地区
	public String orgid              = "";    //机构标识号
	public String deviceid           = "";    //设备号
	public String loginaddress       = "";    //登录网址
	public String detectselfurl      = "";    //软件自检网址
	public String detectupgradurl    = "";	  //升级检测网址
	public String upgradlogurl    	 = "";	  //升级日志网址
	public String downloadurl        = "";    //文件下载网址
	public String downfileblacksize  = "512"; //下载数据块大小
	public String detectinterval     = "60";  //数据检测间隔(S)
	public String upgradtime         = "0000$2359"; //升级时间 范围
	
	
   

}
