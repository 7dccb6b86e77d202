/*
 * Binds an ImgHistoryResponse with fastjson, then, when an imageconsulting key exists, parses that
 * array into ImgHistory objects; otherwise histories stays as the typed bind left it. Exceptions
 * are printed, leaving a null or partly filled result.
 */
package com.brameria.doctoronlinepatient.personal.history.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.history.bean.ImgHistory;
import com.brameria.doctoronlinepatient.personal.history.bean.ImgHistoryResponse;

public class ImgHistoryParser extends BaseParser<ImgHistoryResponse> {

	@Override
	public ImgHistoryResponse parse(String json) {
		ImgHistoryResponse parser = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject != null) {
				parser = JSONObject.parseObject(json, ImgHistoryResponse.class);
				if (jsonObject.get("imageconsulting") != null) {
					parser.histories = JSONArray.parseArray(jsonObject.getString("imageconsulting"), ImgHistory.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}
}
