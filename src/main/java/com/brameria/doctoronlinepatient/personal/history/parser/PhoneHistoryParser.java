/*
 * Binds a PhonehistoryResponse with fastjson, then parses the clinicalhistory array, the same key
 * ClinicalhistoryParser reads, into Phonehistory objects when present. Exceptions are printed and
 * swallowed, so callers may receive null or a partly filled response.
 */
package com.brameria.doctoronlinepatient.personal.history.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.history.bean.Phonehistory;
import com.brameria.doctoronlinepatient.personal.history.bean.PhonehistoryResponse;

public class PhoneHistoryParser extends BaseParser<PhonehistoryResponse> {
	
	@Override
	public PhonehistoryResponse parse(String json) {
		PhonehistoryResponse parser = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject != null) {
				parser=JSONObject.parseObject(json, PhonehistoryResponse.class);
				if (jsonObject.get("clinicalhistory") != null) {
					parser.phonehistories = JSONArray.parseArray(jsonObject.getString("clinicalhistory"), Phonehistory.class);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}
}
