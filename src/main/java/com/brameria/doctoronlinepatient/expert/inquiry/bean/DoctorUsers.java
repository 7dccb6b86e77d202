package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/**
 * Pairs a DoctorUser with an office name and a hospital name for display. It extends BaseResponse,
 * so it also carries whatever fields that base type defines.
 */
public class DoctorUsers extends BaseResponse {
	private static final long serialVersionUID = 4929474549719050361L;
	public DoctorUser doctorUser;
	public String officename;
	public String hospitalname;
}
