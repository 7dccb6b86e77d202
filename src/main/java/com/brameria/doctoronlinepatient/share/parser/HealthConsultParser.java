/*
 * Turns a health news JSON reply into a HealthConsultResponse by copying errCode and msg and
 * mapping the healthConsult array to HealthConsult objects. A reply lacking that key keeps the
 * empty list from the field initializer.
 */
package com.brameria.doctoronlinepatient.share.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;
import com.brameria.doctoronlinepatient.share.bean.HealthConsultResponse;

public class HealthConsultParser extends BaseParser<HealthConsultResponse> {

	@Override
	public HealthConsultResponse parse(String json) {
		HealthConsultResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new HealthConsultResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");
				if (object.get("healthConsult") != null) {
					response.healthConsults = JSONArray.parseArray(object.getString("healthConsult"),
							HealthConsult.class);
				}

			}
		} catch (Exception e) {
			// Failures are only printed, so callers get null, or a response filled up to the step
			// that threw, and must check both.
			e.printStackTrace();
		}
		return response;
	}

}
