/*
 * Builds a FreeConsultingResponse from a JSON reply, copying errCode and msg by hand and binding
 * the "announcement" and "freeconsulting" arrays to their bean types.
 */
package com.brameria.doctoronlinepatient.expert.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.bean.Announcement;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsulting;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsultingResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class FreeConsultingParser extends BaseParser<FreeConsultingResponse> {

	@Override
	public FreeConsultingResponse parse(String json) {
		FreeConsultingResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new FreeConsultingResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");
				
				if (object.get("announcement") != null) {
					response.announcements = JSONArray.parseArray(object.getString("announcement"),
							Announcement.class);
				}
				
				// A missing "announcement" key does not stop this list from being read. A parse
				// failure in the announcement array skips it, though, because one catch covers
				// both.
				if (object.get("freeconsulting") != null) {
					response.freeConsultings = JSONArray.parseArray(object.getString("freeconsulting"),
							FreeConsulting.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
