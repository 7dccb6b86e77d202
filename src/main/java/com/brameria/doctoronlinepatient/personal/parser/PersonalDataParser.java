/*
 * Maps a personal-profile reply onto PersonalDataResponse using fastjson bean binding alone. The
 * text is parsed twice: once as a generic JSONObject to confirm it is an object, then into the
 * bean. Failures are logged and give null.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.PersonalDataResponse;

/**
 * 个人资料的解析
 * @ClassName PersonalDataParser
 */
public class PersonalDataParser extends BaseParser<PersonalDataResponse> {

	@Override
	public PersonalDataResponse parse(String json) {

		PersonalDataResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, PersonalDataResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
