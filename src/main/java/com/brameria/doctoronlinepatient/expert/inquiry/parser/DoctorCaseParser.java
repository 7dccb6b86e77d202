/*
 * Builds a DoctorCaseResponse from a JSON reply. errCode and msg are copied by hand, and the
 * "comment" array is bound to DoctorCase objects in doctorcases. Parse errors are printed and
 * swallowed, so callers get null or a partly filled response.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCaseResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class DoctorCaseParser extends BaseParser<DoctorCaseResponse> {

	@Override
	public DoctorCaseResponse parse(String json) {
		DoctorCaseResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new DoctorCaseResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");

				if (object.get("comment") != null) {
					response.doctorcases = JSONArray.parseArray(object.getString("comment"),
							DoctorCase.class);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
