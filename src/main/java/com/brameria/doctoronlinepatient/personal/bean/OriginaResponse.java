/*
 * Response describing a single item: an int id, the username, title, instime, source and content
 * strings, five image strings healthimg1 to healthimg5, and a DoctorUsers entry.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class OriginaResponse extends BaseResponse {

	private static final long serialVersionUID = 7340036464114324584L;

	public int id;
	public String username;
	public String title;
	public String instime;
	public String source;
	public String content;
	public String healthimg1;
	public String healthimg2;
	public String healthimg3;
	public String healthimg4;
	public String healthimg5;
	public DoctorUsers doctorusers;
}
