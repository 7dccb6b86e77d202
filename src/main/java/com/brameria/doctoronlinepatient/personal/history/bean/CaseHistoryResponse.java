package com.brameria.doctoronlinepatient.personal.history.bean;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;

/**
 * clinicalList stays empty unless CaseHistoryParser fills it from a non-empty clinical array.
 */
public class CaseHistoryResponse extends BaseResponse {

    private static final long serialVersionUID = -3853659204526380424L;

    public ArrayList<Clinical> clinicalList = new ArrayList<Clinical>();

    public JSONObject template;

    public JSONObject basic;

    public JSONObject anamnes;
}
