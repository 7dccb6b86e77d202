package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Server reply listing doctors with their office and hospital; the list starts empty, and its
 * entries are the type DepartExpertAdapter displays.
 */
public class DoctorResponse extends BaseResponse {
	private static final long serialVersionUID = -7072463770366741266L;
	public List<DoctorUsers> doctorUserss = new ArrayList<DoctorUsers>();

}
