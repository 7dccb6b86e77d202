/*
 * Holds the three JSON objects that TemplateParser extracts. Each stays null when its key is
 * missing from the response.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/**
 * 名称：TemplateResponse <br> 描述：模板 <br>
 */
public class TemplateResponse extends BaseResponse {

    public JSONObject templateMap;
    public JSONObject basicMap;
    public JSONObject anamnesiMap;

    private static final long serialVersionUID = 6586366420535482998L;
}
