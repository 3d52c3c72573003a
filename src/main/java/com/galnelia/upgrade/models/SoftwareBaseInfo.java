/*
 * Plain data holder for the client's software and device identity, which LoginRequest encrypts and
 * posts; the software and company type fields default to SoftwareType and CompanyType constants.
 */
package com.galnelia.upgrade.models;

import com.galnelia.upgrade.defins.CompanyType;
import com.galnelia.upgrade.defins.SoftwareType;

public class SoftwareBaseInfo 
{
	public String softwareid           = "";  	  //软件标识号		
	public String clientversioncode    = "";  	  //软件版本号		
	public String clientdeviceid       = "";  	  //客户设备号		
	public String clientregionid       = "";  	  //客户地区号		
	public String companyorgid         = "";  	  //客户单元机构号
	public String clientsoftwaretype   = SoftwareType.Android;	  //客户软件类别		
	public String clientcompanytype    = CompanyType.L00;	  //客户企业类别	
	public String clientsoftwarecode   = "";	  //客户软件名称	 	
	 
	
}
