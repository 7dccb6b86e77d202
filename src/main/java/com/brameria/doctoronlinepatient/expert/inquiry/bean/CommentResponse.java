package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.List;

/**
 * Server reply carrying rating comments; unlike the other responses, its list has no default value
 * and starts null.
 */
public class CommentResponse extends BaseResponse {
	private static final long serialVersionUID = 8954570529112363147L;
	public List<Comment> commentList;
}
