/*
 * Holds one illness from a search result, with its id, its name and a DoctorUsers entry.
 */
package com.brameria.doctoronlinepatient.expert.visit.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;

/**
 * 名称：Illness <br> 描述：疾病类 <br>
 */
// 搜索疾病\搜索疾病后医生的列表实体
public class Illness extends AbsVisit {
    public String illnessName;
    public int illnessid;

    // 搜索疾病后针对其医生的列表
    public DoctorUsers doctorUsers;
}
