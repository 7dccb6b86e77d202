package com.brameria.doctoronlinepatient.util;

import android.util.Log;

/**
 * @ClassName: LogUtil
 * @Description: 用于打印log日志
 * 
 */
public class LogUtil {
	/**
	 * Set to false to silence every call made through this class.
	 */
	private final static boolean isLog = true;// 日志开关
	private final static String DEFAULT_TAG = "callback";

	/**
	 * @param tag
	 *            类名
	 * @param level
	 *            等级：DEBUG INFO WARN ERROR 详见Log支持的等级
	 * @param msg
	 *            日志
	 * @param e
	 *            异常
	 */
	public static void log(final String tag, final int level, final String msg, final Throwable e) {
		if (isLog) {
			// The level must be one of the android.util.Log priority constants from VERBOSE to
			// ERROR. Any other value, such as Log.ASSERT, logs nothing.
			switch (level) {
			case Log.VERBOSE:
				if (e == null) {
					Log.v(tag, msg);
				} else {
					Log.v(tag, msg, e);
				}
				break;
			case Log.DEBUG:
				if (e == null) {
					Log.d(tag, msg);
				} else {
					Log.d(tag, msg, e);
				}
				break;
			case Log.INFO:
				if (e == null) {
					Log.i(tag, msg);
				} else {
					Log.i(tag, msg, e);
				}
				break;
			case Log.WARN:
				if (e == null) {
					Log.w(tag, msg);
				} else {
					Log.w(tag, msg, e);
				}
				break;
			case Log.ERROR:
				if (e == null) {
					Log.e(tag, msg, e);
				} else {
					Log.e(tag, msg, e);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * @param tag
	 *            类名
	 * @param level
	 *            等级：DEBUG INFO WARN ERROR 详见Log支持的等级
	 * @param msg
	 *            日志
	 */
	public static void log(final String tag, final int level, final String msg) {
		// Passes a null throwable, so the message is logged without a stack trace.
		log(tag, level, msg, null);
	}

	/**
	 * 默认的 tag 为 DEFAULT_TAG,等级为 INFO
	 * 
	 * @param msg
	 *            日志
	 */
	public static void log(final String msg) {
		log(DEFAULT_TAG, Log.INFO, msg, null);
	}
}
