/*
 * Builds a ConsultDetailReponse with fastjson and, when imageconsulting is present, replaces that
 * list with the array's elements kept as raw JSONObjects. Exceptions are printed and swallowed, so
 * the result may be null or partly filled.
 */
package com.brameria.doctoronlinepatient.personal.history.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.history.bean.ConsultDetailReponse;

public class ConsultDetailParser extends BaseParser<ConsultDetailReponse> {

	@Override
	public ConsultDetailReponse parse(String json) {
		ConsultDetailReponse parser = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject != null) {
				parser = JSONObject.parseObject(json,
						ConsultDetailReponse.class);
				if (jsonObject.get("imageconsulting") != null) {
					parser.imageconsulting = JSONArray
							.parseArray(jsonObject
									.getString("imageconsulting"),
									JSONObject.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}
}
