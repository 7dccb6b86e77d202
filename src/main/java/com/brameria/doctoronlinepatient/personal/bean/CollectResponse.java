/*
 * Response holding three lists: illnesslist and medicinelist of id/name CommonData entries, and
 * doctorusers of DoctorUsers, alongside the inherited BaseResponse fields.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.List;

public class CollectResponse extends BaseResponse {

	private static final long serialVersionUID = 7887285619504337171L;
	
	public List<CommonData> illnesslist;
	public List<CommonData> medicinelist;
	public List<DoctorUsers> doctorusers;
	
}
