/*
 * Turns a login response string into a PersonalDataResponse by running fastjson over the same text
 * twice. The first pass builds the response itself. The second builds a PatientUser from the same
 * top-level keys and attaches it as the response's patientUser.
 */
package com.brameria.doctoronlinepatient.login.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.PersonalDataResponse;

/**
 * 
 * 类说明 解释登陆响应结果
 */
public class LoginParser extends BaseParser<PersonalDataResponse> {

/**
 * json解析,直接使用JSONObject
 */
	@Override
	public PersonalDataResponse parse(String result) {
		PersonalDataResponse response = null;
		try {
			// This first parse serves only as a check that the text is a JSON object; malformed
			// text throws and is caught below.
			JSONObject json = JSONObject.parseObject(result);
			if (json != null) {
				response = JSONObject.parseObject(result,
						PersonalDataResponse.class);
				// Reads PatientUser from the root object, not a nested key, so both beans share
				// any same-named fields.
				response.patientUser = JSONObject.parseObject(result,
						PatientUser.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the text did not parse or the parsed object was null.
		return response;
	}

}
