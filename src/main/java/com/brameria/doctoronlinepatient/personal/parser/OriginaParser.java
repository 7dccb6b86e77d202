/*
 * Binds a question reply directly onto OriginaResponse with fastjson and builds no fields by hand.
 * The first parse only checks that the text is a JSON object, and any failure is logged and gives
 * null.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.OriginaResponse;

/**
 * 问题的解析
 * @ClassName OriginaParser
 */
public class OriginaParser extends BaseParser<OriginaResponse> {

	@Override
	public OriginaResponse parse(String json) {

		OriginaResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, OriginaResponse.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
