package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/**
 * Server reply carrying two plain strings, advisorytime and appointmenttime, which are neither
 * parsed nor checked here.
 */
public class TelConsultTimeResponse extends BaseResponse {
	private static final long serialVersionUID = 2454819275078362218L;
	public String advisorytime;
	public String appointmenttime;
}
