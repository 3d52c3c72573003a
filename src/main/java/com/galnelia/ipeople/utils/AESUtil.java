/*
 * Decodes the Base64 input, decrypts it with the UTF-8 bytes of the key and returns the result as
 * a UTF-8 string; every failure is thrown to the caller.
 */
package com.galnelia.ipeople.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密：识别程序新版本返回的姓名和证件号码为Base64编码的AES/ECB/PKCS5Padding密文.
 */
public class AESUtil {

	/**
	 * @param data Base64密文
	 * @param key  16位密钥（UTF-8）
	 * @return 明文（UTF-8）
	 */
	public static String Decrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// A 16-byte key gives AES-128; lengths other than 16, 24 or 32 bytes make init throw.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
