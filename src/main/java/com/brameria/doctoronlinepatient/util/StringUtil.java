/*
 * Null-or-empty checks for strings; whitespace-only strings count as non-empty.
 */
package com.brameria.doctoronlinepatient.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNullOrEmpty(str);
	}
}
