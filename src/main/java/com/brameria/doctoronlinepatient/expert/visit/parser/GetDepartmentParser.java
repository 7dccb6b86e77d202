/*
 * Turns a department response body into a DepartmentResponse. The status code and message are
 * copied first, then the department list is read from the "department" key, or from "officeList"
 * when "department" is absent.
 */
package com.brameria.doctoronlinepatient.expert.visit.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.expert.visit.bean.DepartmentResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

/**
 * 名称：GetDepartmentParser <br> 描述：科室 <br>
 */
public class GetDepartmentParser extends BaseParser<DepartmentResponse> {

    @Override
    public DepartmentResponse parse(String json) {
        // Stays null when the body parses to no object. An exception after construction returns
        // the partly filled response, not null.
        DepartmentResponse response = null;
        try {
            JSONObject object = JSONObject.parseObject(json);
            if (object != null) {
                response = new DepartmentResponse();
                // A missing errCode becomes 0 through getIntValue, which replaces the -10000
                // default.
                response.errCode = object.getIntValue("errCode");
                response.msg = object.getString("msg");

                if (object.get("department") != null) {
                    // 公立

                    response.departments = JSONArray.parseArray(object.getString("department"), Department.class);

                } else if (object.get("officeList") != null) {
                    response.departments = JSONArray.parseArray(object.getString("officeList"), Department.class);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
