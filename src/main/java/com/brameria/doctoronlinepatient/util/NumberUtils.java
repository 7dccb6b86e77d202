/*
 * Spells numbers 0 through 99 as Chinese numerals.
 */
package com.brameria.doctoronlinepatient.util;

/**
 * 数字工具类
 */
public class NumberUtils {
	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * 阿拉伯数字转中文数字(0到99),例如 3 → 三, 10 → 十, 21 → 二十一
	 */
	public static String numberArab2CN(int number) {
		if (number < 10) {
			return DIGITS[number];
		}
		// Example: 21 gives 二十 then 一; for 10 to 19 the leading 一 is dropped, so 15 gives 十五.
		String tens = number / 10 == 1 ? "十" : DIGITS[number / 10] + "十";
		return number % 10 == 0 ? tens : tens + DIGITS[number % 10];
	}
}
