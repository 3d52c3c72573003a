package com.galnelia.upgrade.utils;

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
}
