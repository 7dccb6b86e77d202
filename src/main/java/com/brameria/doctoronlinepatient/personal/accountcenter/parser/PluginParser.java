/*
 * Builds a PluginResponse by hand from the JSON keys errcode, msg and tn. It returns a non-null
 * object whenever parsing succeeds: if the text parses to null the fields keep their defaults, a
 * missing errcode reads as 0, and malformed JSON throws out of parse.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.PluginResponse;

public class PluginParser extends BaseParser<PluginResponse> {

	@Override
	public PluginResponse parse(String json) {
		PluginResponse response = new PluginResponse();
		JSONObject jsonObject = JSONObject.parseObject(json);
		if (jsonObject != null) {
			response.errCode = jsonObject.getIntValue("errcode");
			response.msg = jsonObject.getString("msg");
			response.tn = jsonObject.getString("tn");
		}
		return response;
	}

}
