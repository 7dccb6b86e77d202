/*
 * Binds a JSON reply to TelConsultTimeResponse by field name after checking that it parses as an
 * object. If the text is not a JSON object, or anything throws, the result is null.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.TelConsultTimeResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class TelConsultParser extends BaseParser<TelConsultTimeResponse>{

	@Override
	public TelConsultTimeResponse parse(String json) {
		TelConsultTimeResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, TelConsultTimeResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
