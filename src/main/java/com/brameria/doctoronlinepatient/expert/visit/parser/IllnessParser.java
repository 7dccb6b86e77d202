/*
 * Turns a disease search response body into an IllnessResponse. It copies errCode and msg and,
 * when present, maps the illnessList entries to Illness objects.
 */
package com.brameria.doctoronlinepatient.expert.visit.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.visit.bean.Illness;
import com.brameria.doctoronlinepatient.expert.visit.bean.IllnessResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

/**
 * @desc:疾病解析
 */
public class IllnessParser extends BaseParser<IllnessResponse> {

    @Override
    public IllnessResponse parse(String json) {
        // Null is returned when the body parses to no object. An exception after construction
        // returns the response with whatever fields were already set.
        IllnessResponse response = null;
        try {
            JSONObject object = JSONObject.parseObject(json);
            if (object != null) {
                response = new IllnessResponse();
                response.errCode = object.getIntValue("errCode");
                response.msg = object.getString("msg");
                if (object.get("illnessList") != null) {
                    // Without illnessList, the initial empty list stays.
                    response.ills = JSONArray.parseArray(object.getString("illnessList"), Illness.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
