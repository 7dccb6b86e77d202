/*
 * Response that carries one PatientUser in patientUser alongside the fields inherited from
 * BaseResponse.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class PersonalDataResponse extends BaseResponse {

	private static final long serialVersionUID = 8835287388636977912L;
	
	public PatientUser patientUser;

}
