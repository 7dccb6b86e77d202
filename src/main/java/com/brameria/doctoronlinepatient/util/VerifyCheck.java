/*
 * Validates phone and password input by whole-string patterns; null always fails.
 */
package com.brameria.doctoronlinepatient.util;

/**
 * 输入校验:手机号为1开头的11位数字,密码为6到16位字母或数字
 */
public class VerifyCheck {

	public static boolean isMobilePhoneVerify(String mobile) {
		// matches must cover the whole string, so any extra character before or after fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean isPasswordVerify(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}
}
