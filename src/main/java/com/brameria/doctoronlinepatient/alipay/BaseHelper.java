/*
 * Helpers for result strings: log writes through LogUtil at INFO level, and string2JSON splits
 * separator-joined key=value text into a JSONObject.
 */
package com.brameria.doctoronlinepatient.alipay;

import android.util.Log;

import com.brameria.doctoronlinepatient.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝结果串的解析与日志
 */
public class BaseHelper {

	public static void log(String tag, String msg) {
		LogUtil.log(tag, Log.INFO, msg);
	}

	/**
	 * 将"key1=value1;key2=value2"按分隔符拆成JSON对象;键为第一个"="之前的部分,值原样保留(含括号和引号)
	 */
	public static JSONObject string2JSON(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		for (String pair : src.split(split)) {
			int index = pair.indexOf('=');
			// Pieces with no '=' or a leading '=' are skipped, and a repeated key keeps its last
			// value: "a=1;a=2" split on ";" gives a=2.
			if (index > 0) {
				json.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return json;
	}
}
