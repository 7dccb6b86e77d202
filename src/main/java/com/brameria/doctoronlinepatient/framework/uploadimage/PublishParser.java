/*
 * Maps a response body onto PublishResponse with fastjson.
 */
package com.brameria.doctoronlinepatient.framework.uploadimage;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class PublishParser extends BaseParser<PublishResponse> {

	@Override
	public PublishResponse parse(String result) {
		PublishResponse response = null;
		try {
			// Malformed JSON yields null after printing the trace; other runtime exceptions
			// propagate to the caller.
			response = JSONObject.parseObject(result, PublishResponse.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}
