/*
 * Stand-in for the javabase64 library (it.sauronsoftware.base64), which the registries here do not
 * serve: the four calls the app makes, handed on to java.util.Base64. Text is read and written as UTF-8.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return new String(encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	public static String decode(String text) {
		return new String(decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other whitespace in the input are skipped. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
