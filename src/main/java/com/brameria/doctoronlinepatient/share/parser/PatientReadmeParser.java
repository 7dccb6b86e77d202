/*
 * Turns a patient readme JSON reply into a PatientReadmeResponse by copying errCode and msg and
 * mapping the patientReadme array to PatientReadme objects. When parseObject yields null, the
 * method returns null without building a response.
 */
package com.brameria.doctoronlinepatient.share.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.share.bean.PatientReadmeResponse;

public class PatientReadmeParser extends BaseParser<PatientReadmeResponse> {

	@Override
	public PatientReadmeResponse parse(String json) {
		PatientReadmeResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new PatientReadmeResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");
				if (object.get("patientReadme") != null) {
					response.patientReadmes = JSONArray.parseArray(object.getString("patientReadme"),
							PatientReadme.class);
				}

			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed; if the array mapping throws, the returned
			// response still carries errCode and msg with an empty list.
			e.printStackTrace();
		}
		return response;
	}

}
