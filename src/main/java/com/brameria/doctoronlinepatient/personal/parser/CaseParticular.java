/*
 * Builds a CaseParticularResponse from a case-detail reply. fastjson binds the plain fields, then
 * template, frequenc and the clinical pair are copied by hand from the raw JSONObject. Every
 * exception is swallowed without logging, so the caller sees only null or the response as far as
 * it was filled.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.CaseParticularResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinical;

/**
 * 病例详情的解析器
 * 
 * @ClassName CaseParticular
 */
public class CaseParticular extends BaseParser<CaseParticularResponse> {

	@Override
	public CaseParticularResponse parse(String json) {

		CaseParticularResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CaseParticularResponse.class);
				if (object.get("template") != null) {
					response.template = object.getJSONObject("template");
				}
				if (object.get("frequenc") != null) {
					response.frequenc = object.getIntValue("frequenc");
				}
				// The clinical array is read by position: element 0 becomes contentMap and element
				// 1 becomes replyMap of a new Clinical, so the reply is expected to carry both.
				if (object.get("clinical") != null) {
					JSONArray array = object.getJSONArray("clinical");
					if (array != null && array.size() > 0) {
						response.clinica = new Clinical();
						response.clinica.contentMap = array.getJSONObject(0);
						response.clinica.replyMap = array.getJSONObject(1);
					}
				}
			}
		} catch (Exception e) {
		}
		return response;
	}

}
