package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Server reply that wraps case comments; caseComments starts as an empty list, ready to feed
 * CaseCommentAdapter.
 */
public class CaseCommentResponse extends BaseResponse {
	private static final long serialVersionUID = 5321406949276136277L;
	public List<CaseComment> caseComments = new ArrayList<CaseComment>();
}
