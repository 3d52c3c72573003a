package com.galnelia.upgrade.models;

public class DownloadInfo
{
	public String softwareId   = "";    //软件号 
	public String versionCode  = "";	//版本号
	public String releaseNotes = "";	//发布说明
	public String serverPath   = "";	//响应路径信息
	public String serverFileName = "";  //响应文件名
	public String saveAsPath     = "";  //另存为路径
	public String saveAsFileName = "";	//另存为文件名
	public int    blockSize      = 512;	//下载文件块大小
	public int    offset         = 0;    //下载文件偏移量值
}
