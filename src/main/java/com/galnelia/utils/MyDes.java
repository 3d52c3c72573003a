/*
 * Encrypts and decrypts text with DES in ECB mode without padding, and exchanges the ciphertext as
 * Base64 text. Plain text is handled as GB2312 bytes and padded with NUL characters to a multiple
 * of 8 bytes before encryption; decryption removes every NUL afterwards. Both methods return an
 * empty string for a null argument or for a key whose trimmed length is not 8. Cipher and encoding
 * errors propagate to the caller.
 */
package com.galnelia.utils;

import android.annotation.SuppressLint;

import it.sauronsoftware.base64.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MyDes 
{
	//DES解密字符串编码
	private static final String CHAR_SET = "GB2312";
	//DES密码规则
	private static final String CIPHER_RULE = "DES/ECB/NoPadding"; 
	/**
	 * 功能:DES数据加密
	 * @param source -- 需要加密数据
	 * @param key -- 密钥  长度-- 8位 因数据长度需要为 每8位的整数倍 若数据长度不足 后边补'\0'
	 * @return 加密后的base字符串 
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String source, final String key) throws Exception
	{
		  String result = "";
		  if(source==null||key==null)return result;
		  if (key.trim().length()!= 8)  return result; 
		  byte[] byteResult = null;	 
		  try
		  {
			   DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		       SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
		       SecretKey secrentKey = secretKeyFactory.generateSecret(desKeySpec);
		       Cipher cipher = Cipher.getInstance(CIPHER_RULE);
		       cipher.init(Cipher.ENCRYPT_MODE, secrentKey);	       
		       // NoPadding rejects input that is not a multiple of 8 bytes, so 13 GB2312 bytes,
		       // for example, get 3 NULs to reach 16; each NUL encodes as one byte.
		       source = source + getZeroPadding(source.getBytes(CHAR_SET).length);
		       byteResult=Base64.encode(cipher.doFinal(source.getBytes(CHAR_SET)));
		       if(byteResult!=null)result=new String(byteResult);
		   } finally 
		   {
               byteResult=null;
           } 
		   return result; 
	} 
	/**
	 * 功能:DES数据解密
	 * @param sourceBase64String -- base64串
	 * @param key -- 密钥  长度-- 8位 因数据长度需要为 每8位的整数倍 若数据长度不足 后边补'\0'
	 * @return 解密后的字符串
	 */
	public static String decrypt(String sourceBase64String, final String key) throws Exception
	{
	       String result = "";
	       if(sourceBase64String==null||key==null)return result;
		   if (key.trim().length() != 8) return result;
		   byte[] decryResult = null;
		   try 
		   {
		       DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		       SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
		       SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
		       Cipher cipher = Cipher.getInstance(CIPHER_RULE);
		       cipher.init(Cipher.DECRYPT_MODE, secretKey);
		       decryResult = cipher.doFinal(Base64.decode(sourceBase64String.getBytes(CHAR_SET)));
		       if(decryResult!=null)result = new String(decryResult, CHAR_SET);
		   }
		   finally 
           {
		       decryResult = null;
           }
		   // Strips the padding, and with it any NUL characters that were in the original text.
		   return result.replace("\0", "");
	}
	//根据ASCLL 分配补位
	private static String getZeroPadding(int ascllNum)
	{
		   String result = "";
		   final StringBuffer zeroSB = new StringBuffer();
		   // A length already divisible by 8, including 0, needs no padding and yields an empty
		   // string.
		   final int covNum = ascllNum % 8;
		   if (covNum > 0)
		   {
			     final int zeroNum = 8 - covNum;
			     for(int i=0; i<zeroNum; i++){
			    	 zeroSB.append("\0");
			     }
			     result = zeroSB.toString();
		   }
		   return result;
	}
}
