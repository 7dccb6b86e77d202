/*
 * Builds a ClinicalhistoryResponse by binding its fields with fastjson, then, when a
 * clinicalhistory key exists, replacing the list with that array parsed into Clinicalhistory
 * objects. Exceptions are printed; a failure after the first bind returns the partly filled
 * response.
 */
package com.brameria.doctoronlinepatient.personal.history.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinicalhistory;
import com.brameria.doctoronlinepatient.personal.history.bean.ClinicalhistoryResponse;

public class ClinicalhistoryParser extends BaseParser<ClinicalhistoryResponse> {

	@Override
	public ClinicalhistoryResponse parse(String json) {
		ClinicalhistoryResponse parser = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject != null) {
				parser = JSONObject.parseObject(json,
						ClinicalhistoryResponse.class);
				if (jsonObject.get("clinicalhistory") != null) {
					parser.clinicalhistorys = JSONArray.parseArray(jsonObject
									.getString("clinicalhistory"), Clinicalhistory.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}
}
