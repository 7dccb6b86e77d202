/*
 * Turns a case-list reply into a CaseResponse. fastjson first binds the top-level fields, then the
 * "clinical" array is parsed again into Case objects for caseList. Malformed input is caught and
 * logged, so callers get null or the response built so far instead of an exception.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.CaseResponse;

/**
 * 病例列表的解析
 * @ClassName CaseParser
 */
public class CaseParser extends BaseParser<CaseResponse> {

	@Override
	public CaseResponse parse(String json) {

		CaseResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CaseResponse.class);
				
				// A missing or null "clinical" key leaves caseList as the bean binding set it.
				if(object.get("clinical") != null){
					response.caseList = JSONArray.parseArray(object.getString("clinical"), Case.class);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
