/*
 * Binds a whole JSON reply to FeedbackrateResponse by field name. The first parse only checks that
 * the text is a JSON object, and any exception is printed and yields null.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.FeedbackrateResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class FeedbackrateParser extends BaseParser<FeedbackrateResponse> {

	@Override
	public FeedbackrateResponse parse(String json) {
		FeedbackrateResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, FeedbackrateResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
