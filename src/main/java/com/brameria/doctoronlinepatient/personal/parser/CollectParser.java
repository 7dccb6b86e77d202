/*
 * Parses a favourites reply into a CollectResponse. fastjson binds the top-level fields, then
 * three arrays are parsed again into typed lists: doctors as DoctorUsers, and both the illness and
 * medicine lists as CommonData. Parse errors are logged and leave null or a partly filled
 * response.
 */
package com.brameria.doctoronlinepatient.personal.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;
import com.brameria.doctoronlinepatient.personal.bean.CollectResponse;
import com.brameria.doctoronlinepatient.personal.bean.CommonData;

/**
 * 收藏信息的解析
 * @ClassName CollectParser
 */
public class CollectParser extends BaseParser<CollectResponse> {

	@Override
	public CollectResponse parse(String json) {

		CollectResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = JSONObject.parseObject(json, CollectResponse.class);
				
				// Each list is replaced only when its key is present and non-null; otherwise the
				// field keeps whatever the bean binding left in it.
				if(object.get("doctorusers") != null){
					response.doctorusers = JSONArray.parseArray(object.getString("doctorusers"), DoctorUsers.class);
				}
				if(object.get("illnesslist") != null){
					response.illnesslist = JSONArray.parseArray(object.getString("illnesslist"), CommonData.class);
				}
				if(object.get("medicinelist") != null){
					response.medicinelist = JSONArray.parseArray(object.getString("medicinelist"), CommonData.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
