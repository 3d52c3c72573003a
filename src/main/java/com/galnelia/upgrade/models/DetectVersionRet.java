/*
 * Holds the result of a version check: success and upgrade flags, the new version's details, and
 * lists of folders and files to update. All fields are public and start out non-null.
 */
package com.galnelia.upgrade.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:是否需要更新及相关更新文件信息
 */
public class DetectVersionRet
{
	public boolean IsSuccess                             = true;   								//true-成功 false-失败
	public boolean IsUpgrad                              = false;  								//true-有版本信息  false-没有新版本信息
	public SoftwareVersionInfo upgradeinfo               = new SoftwareVersionInfo();			//版本升级信息
	public List<SoftwareFileInfo> upgradefolderlist      = new ArrayList<SoftwareFileInfo>();   //升级文件夹列表
	public List<SoftwareFileInfo>  upgradefilelist       = new ArrayList<SoftwareFileInfo>(); 	//升级文件列表
	
	/**
	 * 功能:释放相关信息
	 */
	public void release()
	{
	
		// After release the lists and upgradeinfo are null, so callers must not read them again.
		if(upgradefilelist!=null){
			upgradefilelist.clear();
			upgradefilelist=null;
		}
		if(upgradefolderlist!=null){
			upgradefolderlist.clear();
			upgradefolderlist=null;
		}
		upgradeinfo=null;
	}
}
