/*
 * Turns a JSON string into a CheckInfoResponse. It returns null when the text parses to nothing or
 * parsing fails, and it prints the error instead of throwing it.
 */
package com.brameria.doctoronlinepatient.more.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.more.bean.CheckInfoResponse;

/***
 * 审核通知解析
 * 
 *
 */
public class CheckInfoParser extends BaseParser<CheckInfoResponse>{

	@Override
	public CheckInfoResponse parse(String json) {
		CheckInfoResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CheckInfoResponse.class);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
