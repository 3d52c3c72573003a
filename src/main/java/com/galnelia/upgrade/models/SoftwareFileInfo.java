package com.galnelia.upgrade.models;

/**
 * 功能:软件版本升级文件
 */
public class SoftwareFileInfo 
{
	public String softwareid        = "";		//软件标识号
	public String versionid         = "";		//软件升级版本标识号
	public String versioncode       = "";		//软件版本号
	public String fileid            = "";      //文件ID 标识号
	public String isfolder          = "N";      //是否是文件夹 Y -是   N-不是
	public String filetype          = "0";	    //文件类型:0-升级文件、1-升级补丁、2-配置文件
	public String clientfilename    = "";      //客户端文件名
	public String serverfilename    = "";      //服务器文件
    public String  fileexpname      = "";      //文件类型:zip,txt...
    public String serverpath        = "";      //服务器路径:无根目录
    public long   filelength        = 0;	    //文件长度
    public String filesize          = "0 KB";  //文件大小  显示 文件KB\MB\IB\T
    public String filemd5           = "";      //文件md5
    public String   parentfolder    = "";      //父文件夹
    public long   fileorderid       = 0;    	  //在升级后顺序或服务器是原来顺序
    public String upgradeversion    = "";      //是否参与当前版本升级  N-不升级、 Y-升级  升级条件：
    public String   filenote        = "";      //文件说明
    public String   addperson       = "";      //添加人员ID
    public String   addtime         = "";      //添加时间
    public String   operperson      = "";      //维护人员ID
    public String   opertime        = "";      //维护时间
    
  
}
