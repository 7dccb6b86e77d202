/*
 * Turns a template response body into a TemplateResponse. It copies errCode and msg, then reads
 * the basics, template and anamnesis keys independently, so any mix of them may be present.
 */
package com.brameria.doctoronlinepatient.expert.visit.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.expert.visit.bean.TemplateResponse;
import com.brameria.doctoronlinepatient.framework.parser.BaseParser;

/**
 * 名称：TemplateParser <br> 描述：病历模板、基本信息等 <br>
 */
public class TemplateParser extends BaseParser<TemplateResponse> {

    @Override
    public TemplateResponse parse(String json) {
        // Null when the body parses to no object; otherwise each key absent from the body leaves
        // its map field null.
        TemplateResponse response = null;
        try {
            JSONObject object = JSONObject.parseObject(json);
            if (object != null) {
                response = new TemplateResponse();
                response.errCode = object.getIntValue("errCode");
                response.msg = object.getString("msg");

                if (object.get("basics") != null) {// 基本信息  备注：公立 专家办
                    // Each nested value is turned into its JSON text and parsed again. If any step
                    // throws, the catch skips all remaining keys.
                    response.basicMap = JSONObject.parseObject(object.getString("basics"), JSONObject.class);
                }

                if (object.get("template") != null) {// 首诊 专家办
                    response.templateMap = JSONObject.parseObject(object.getString("template"), JSONObject.class);
                }
                if (object.get("anamnesis") != null) { // 复诊查看
                    response.anamnesiMap = JSONObject.parseObject(object.getString("anamnesis"), JSONObject.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
