/*
 * Adds a PatientReadme list to BaseResponse's status fields; it starts empty, so a reply without
 * the array leaves an empty list.
 */
package com.brameria.doctoronlinepatient.share.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class PatientReadmeResponse extends BaseResponse{
	
	private static final long serialVersionUID = 5144038984484028519L;

	public List<PatientReadme> patientReadmes = new ArrayList<PatientReadme>();

}
