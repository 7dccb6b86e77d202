/*
 * Builds a DoctorResponse from a JSON reply. errCode and msg are read by hand, and the
 * "doctorusers" array is bound to DoctorUsers objects in doctorUserss. Exceptions are printed and
 * swallowed, so callers must handle a null or partly filled response.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class InquiryDoctorParser extends BaseParser<DoctorResponse> {

	@Override
	public DoctorResponse parse(String json) {
		DoctorResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new DoctorResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");
				
				if (object.get("doctorusers") != null) {
					response.doctorUserss = JSONArray.parseArray(object.getString("doctorusers"),
							DoctorUsers.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
