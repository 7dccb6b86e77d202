/*
 * Holds the list of Case records returned by a case query, starting as an empty list.
 */
package com.brameria.doctoronlinepatient.personal.casemanager.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CaseResponse extends BaseResponse {
	private static final long serialVersionUID = -4824511430902941547L;
	public List<Case> caseList = new ArrayList<Case>();
	
}
