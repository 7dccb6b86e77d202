/*
 * Image-cache helpers: log writes debug output under Constants.TAG only when Constants.DEBUG is
 * set, and MD5 delegates to CrcUtil.MD5.
 */
package com.brameria.doctoronlinepatient.framework.cacheimage;

import android.util.Log;

import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.LogUtil;

/**
 * 图片缓存的日志与文件名
 */
public class Util {

	public static void log(String msg) {
		if (Constants.DEBUG) {
			LogUtil.log(Constants.TAG, Log.DEBUG, msg);
		}
	}

	public static String MD5(String str) throws Exception {
		return CrcUtil.MD5(str);
	}
}
