/*
 * Serializable history entry nesting a DoctorUsers object, filled by fastjson from each
 * clinicalhistory item PhoneHistoryParser reads.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;

import java.io.Serializable;

public class Phonehistory implements Serializable {
	private static final long serialVersionUID = 1L;
	public DoctorUsers doctorusers;
	public int state;
	public String orderid;
	public String appointmenttime;
	public String hospitalname;
}
