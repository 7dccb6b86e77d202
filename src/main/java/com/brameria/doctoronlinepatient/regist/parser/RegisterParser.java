/*
 * Maps a registration reply to a RegisterResponse with fastjson. The text is parsed once as a
 * plain object, and only a non-null object is mapped to the class; null or malformed text yields
 * null, not an exception.
 */
package com.brameria.doctoronlinepatient.regist.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.regist.bean.RegisterResponse;

public class RegisterParser extends BaseParser<RegisterResponse> {

	@Override
	public RegisterResponse parse(String json) {
		RegisterResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, RegisterResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
