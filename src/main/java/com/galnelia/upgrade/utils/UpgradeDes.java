/*
 * Encrypts upgrade request fields with MyDes under a fixed key; the object overload fills a new
 * info by encrypting each of the eight fields separately.
 */
package com.galnelia.upgrade.utils;

import com.galnelia.upgrade.models.SoftwareBaseInfo;
import com.galnelia.utils.MyDes;
import com.galnelia.utils.MyLog;

/**
 * 升级协议字段加密：DES（MyDes）加Base64，升级服务端用同一密钥解密.
 */
public class UpgradeDes {
	/** 升级协议密钥（8位） */
	private static final String KEY = "iPeopleU";

	public static String encrypt(String source) {
		try {
			return MyDes.encrypt(source, KEY);
		} catch (Exception e) {
			MyLog.exception(e);
			return "";
		}
	}

	/** 软件基本信息的加密副本，调用方的对象不变 */
	public static SoftwareBaseInfo encrypt(SoftwareBaseInfo source) {
		SoftwareBaseInfo info = new SoftwareBaseInfo();
		info.softwareid = encrypt(source.softwareid);
		info.clientversioncode = encrypt(source.clientversioncode);
		info.clientdeviceid = encrypt(source.clientdeviceid);
		info.clientregionid = encrypt(source.clientregionid);
		info.companyorgid = encrypt(source.companyorgid);
		info.clientsoftwaretype = encrypt(source.clientsoftwaretype);
		info.clientcompanytype = encrypt(source.clientcompanytype);
		info.clientsoftwarecode = encrypt(source.clientsoftwarecode);
		return info;
	}
}
