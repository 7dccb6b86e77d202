package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Server reply with a list of doctor cases; the list is initialised empty and can be handed to
 * ExpertCaseAdapter.setDoctorCases.
 */
public class DoctorCaseResponse extends BaseResponse {
	private static final long serialVersionUID = 3133362150893825970L;
	public List<DoctorCase> doctorcases = new ArrayList<DoctorCase>();
}
