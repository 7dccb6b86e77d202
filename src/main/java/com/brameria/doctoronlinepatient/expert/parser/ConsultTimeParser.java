/*
 * Maps a JSON reply straight onto ConsultingTime by field name. After printing the trace, it
 * returns null when the text does not parse to an object or parsing throws.
 */
package com.brameria.doctoronlinepatient.expert.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.bean.ConsultingTime;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class ConsultTimeParser extends BaseParser<ConsultingTime> {

	@Override
	public ConsultingTime parse(String json) {
		ConsultingTime response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, ConsultingTime.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
