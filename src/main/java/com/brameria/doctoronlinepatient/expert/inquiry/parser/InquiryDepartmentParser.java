/*
 * Builds a DepartmentResponse from a JSON reply, copying errCode and msg and then mapping each
 * entry of the "department" array by hand onto a Department.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.expert.visit.bean.DepartmentResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

public class InquiryDepartmentParser extends BaseParser<DepartmentResponse> {

	@Override
	public DepartmentResponse parse(String json) {
		DepartmentResponse response = null;
		try {
			JSONObject object = JSONObject.parseObject(json);
			if (object != null) {
				response = new DepartmentResponse();
				response.errCode = object.getIntValue("errCode");
				response.msg = object.getString("msg");
				
				Department department = null;
				
				if (object.get("department") != null) {
					// The cast assumes the value parses to an array. Anything else throws, is
					// caught below, and leaves the response holding only the departments added so
					// far.
					JSONArray temp = (JSONArray) JSONArray.parse(object.getString("department"));
					for(int i=0; i<temp.size(); i++){
						JSONObject object2 = temp.getJSONObject(i);
						if(object2 != null){
							department = new Department();
							department.id = object2.getIntValue("id");
							// The server's "officename" field feeds name, while id, littleimage
							// and bigimage keep their JSON names.
							department.name = object2.getString("officename");
							department.littleimage = object2.getString("littleimage");
							department.bigimage = object2.getString("bigimage");
						}
						
						response.departments.add(department);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
