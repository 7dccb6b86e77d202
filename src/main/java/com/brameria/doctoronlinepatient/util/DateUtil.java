/*
 * Holds shared date and time patterns, all fixed to the China locale, for formatting and parsing.
 */
package com.brameria.doctoronlinepatient.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateUtil {
	/**
	 * SimpleDateFormat keeps per-call state, so each shared instance must be used by one thread at
	 * a time.
	 */
	public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm", Locale.CHINA);
	public static final SimpleDateFormat MMdd = new SimpleDateFormat("MM-dd", Locale.CHINA);
	public static final SimpleDateFormat MMdd_HHmm = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	public static final SimpleDateFormat yyyy_MM_dd_HHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Has no spaces or colons, so its output fits in a file name.
	 */
	public static final SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
}
