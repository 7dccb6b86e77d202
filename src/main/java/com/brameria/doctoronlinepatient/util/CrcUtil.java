/*
 * Hashes text to a lowercase hexadecimal MD5 string: the 16 digest bytes become 32 characters.
 */
package com.brameria.doctoronlinepatient.util;

import java.security.MessageDigest;

/**
 * 加密工具类
 */
public class CrcUtil {

	/**
	 * UTF-8字节的MD5,32位小写十六进制
	 */
	public static String MD5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
