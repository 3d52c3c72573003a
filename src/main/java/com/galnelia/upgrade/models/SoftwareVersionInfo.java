package com.galnelia.upgrade.models;

/**
 * 功能:软件版本升级信息
 */
public class SoftwareVersionInfo
{
	public String softwareid            = "";   //软件标识号
	public String versionid             = "";   //版本信息标识号
	public String versioncode           = "";   //版本信息编号
	public String publishid             = "";   //发布ID
	public String publishdate           = "";   //发布日期（范围判断）
	public String publishstate          = "1";  //发布状态 布尔型 1/0
	public String allowregion           = "";   //适用地区（空内容表示全部地区）
	public String allowversion          = "";   //适用版本（空内容表示全部版本）
	public String upgradetype           = "1";  //升级类型 0-补丁、1-全包、2-增量包
	public String addperson             = "";   //添加人员ID
	public String addtime               = "";   //添加时间
	public String operperson            = "";   //维护人员ID
	public String opertime              = "";   //维护时间
	public String allowsoftwareid       = "";   //适用软件标识号（空内容表示全部软件）
	public String publishnote           = "";   //发布说明
	public String logoutnote            = "";   //升级日志  客户端自动维护

	
	
	
}
