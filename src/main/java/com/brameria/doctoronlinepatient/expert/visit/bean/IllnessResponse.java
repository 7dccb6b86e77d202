/*
 * Wraps the illness search list from IllnessParser. The list starts empty and is replaced only
 * when the JSON has illnessList.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：IllnessResponse <br> 描述：搜索疾病 <br>
 */
public class IllnessResponse extends BaseResponse {
    public List<Illness> ills = new ArrayList<Illness>();
    private static final long serialVersionUID = -4533113003701661638L;
}
