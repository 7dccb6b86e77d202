/*
 * Response holding the announcement and free consultation lists. Both start as empty lists, so a
 * response whose lists were never filled yields zero entries rather than null.
 */
package com.brameria.doctoronlinepatient.expert.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class FreeConsultingResponse extends BaseResponse {

	private static final long serialVersionUID = -8593277189255229937L;
	
	public List<Announcement> announcements = new ArrayList<Announcement>();
	
	public List<FreeConsulting> freeConsultings = new ArrayList<FreeConsulting>();

	@Override
	public String toString() {
		return "FreeConsultingResponse [announcements=" + announcements + ", freeConsultings=" + freeConsultings + "]";
	}
	
	
}
