/*
 * Turns a JSON response string into a SubBaseResponse using fastjson.
 */
package com.brameria.doctoronlinepatient.framework.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;

public class SubBaseParser extends BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String result) {
		SubBaseResponse response = null;
		try {
			response = JSONObject.parseObject(result, SubBaseResponse.class);
		} catch (JSONException e) {
			// On malformed JSON the stack trace is printed and null is returned, so callers must
			// handle a null result.
			e.printStackTrace();
		}
		return response;
	}

}
