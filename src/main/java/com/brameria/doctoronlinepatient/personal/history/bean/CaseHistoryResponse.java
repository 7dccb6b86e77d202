package com.brameria.doctoronlinepatient.personal.history.bean;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;

/**
 * CaseHistoryParser fills clinicalList only when the clinical array is non-empty.
 */
public class CaseHistoryResponse extends BaseResponse {

    private static final long serialVersionUID = -3853659204526380424L;

    public ArrayList<Clinical> clinicalList;

    public JSONObject template;

    public JSONObject basic;

    public JSONObject anamnes;
}
