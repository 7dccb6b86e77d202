/*
 * Turns a JSON string into an AlarmResponse. fastjson first binds the top-level fields to the
 * bean. The code then builds takeList by hand from the "reminds" array, copying drugname,
 * patients, agentia, content and remindid onto each NewTake. takeList is only assigned when
 * "reminds" is a non-empty array.
 */
package com.brameria.doctoronlinepatient.more.takemanager.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.more.takemanager.bean.AlarmResponse;
import com.brameria.doctoronlinepatient.more.takemanager.bean.NewTake;

import java.util.ArrayList;

public class AlarmParser extends BaseParser<AlarmResponse> {
	@Override
	public AlarmResponse parse(String json) {
		AlarmResponse response = null;
		try {
			JSONObject obj = JSONObject.parseObject(json);
			if (obj != null) {
				// The input is parsed twice: once as a generic object so "reminds" can be read,
				// and once bound to the bean.
				response = JSONObject.parseObject(json, AlarmResponse.class);
				if (obj.get("reminds") != null) {
					JSONArray reminds = obj.getJSONArray("reminds");
					if (reminds != null && reminds.size() > 0) {
						response.takeList = new ArrayList<NewTake>();
						for (int i = 0; i < reminds.size(); i++) {
							NewTake take = new NewTake();
							JSONObject remind = reminds.getJSONObject(i);
							take.yaopin = remind.getString("drugname");
							take.patient = remind.getString("patients");
							take.yaoji = remind.getString("agentia");
							take.content = remind.getString("content");
							take.s_id = remind.getInteger("remindid");
							response.takeList.add(take);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		// The result is null when the JSON is not an object. An exception partway through the loop
		// returns the response with only the takes added so far.
		return response;
	}
}
