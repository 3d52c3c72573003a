/*
 * Hashes strings with MD5 over their UTF-8 bytes and returns lowercase hex. encrypt32 returns all
 * 32 characters and encrypt16 the middle 16; both call encrypt, which hashes and passes the digest
 * to bytes2HexStr for formatting. Null or empty input gives an empty string, not a digest.
 */
package com.galnelia.ipeople.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Android、Java：MD5加密算法（全兼容）
 * MD5默认输出16进制、32位长度字符串
 *
 */
public class MD5Utils {

    /**
     * 字符串转换为Bytes的字符集
     */
    private static final String MD5_CHARSET = "UTF-8";

    /**
     * 全兼容 Android、Java：MD5加密算法 （默认UTF-8）
     */
    public static final String encrypt32(String str) throws Exception {
        return encrypt(str, MD5_CHARSET);
    }

    /**
     * 全兼容 Android、Java：MD5加密算法 （默认UTF-8，16位加密）
     */
    public static final String encrypt16(String str) throws Exception {
        // Characters 8 to 23 of the 32-character hex digest; empty when the input is empty.
        String encres = encrypt(str, MD5_CHARSET);
        return encres.length() == 0 ? encres : encres.substring(8, 24);
    }

    /**
     * 全兼容 Android、Java：MD5加密算法
     *
     * @param str    加密原始字符串
     * @param strEnc 字符集
     */
    private static final String encrypt(String str, String strEnc) throws Exception {

        String encres = "";

        // TextUtils.isEmpty treats null and "" alike, so neither is hashed.
        if (TextUtils.isEmpty(str)) {
            return encres;

        } else {

            try {

                MessageDigest md5 = MessageDigest.getInstance("MD5");

                byte[] bytes;
                bytes = str.getBytes(strEnc);
                md5.update(bytes);
                bytes = md5.digest();

                encres = bytes2HexStr(bytes);

                return encres;

            } catch (Exception e) {
                // Any failure, such as an unsupported charset name, is rethrown as a plain
                // Exception carrying the cause's message.
                throw new Exception("MD5加密错误," + e.getMessage());
            }
        }

    }

    /**
     * 字节流转换为16进制字符串
     * 如将含有2个元素的 {70,65} 转化为 4641
     *
     * @param bytes 字节数组
     */
    private static final String bytes2HexStr(byte[] bytes) {

        String result = "";

        if (bytes == null) {
            return result;
        }

        // 字节长度
        final int bytesLength = bytes.length;

        if (bytesLength > 0) {

            final StringBuilder hexStrBuilder = new StringBuilder();

            for (int i = 0; i < bytesLength; i++) {

                // Masking with 0xFF maps a negative byte into 0..255, e.g. -1 becomes 255 and
                // prints "ff" instead of "ffffffff".
                String hexStr = Integer.toHexString(bytes[i] & 0xFF);

                // Values below 16 give a single digit, so a leading zero keeps every byte at two
                // characters, e.g. 10 becomes "0a".
                if (hexStr.length() == 1) {
                    hexStrBuilder.append("0");
                }

                hexStrBuilder.append(hexStr);
            }

            result = hexStrBuilder.toString();
        }

        return result;
    }
}
