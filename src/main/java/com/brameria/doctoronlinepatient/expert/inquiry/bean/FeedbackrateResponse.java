/*
 * Rating summary for a doctor: the good-review rate as text, the average star value and one count
 * for each star level from 1 to 5.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/**
 * 医生的好评率、平均星级和各星级的评论数
 */
public class FeedbackrateResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	public String feedbackrate;
	public float avg;
	public int level1;
	public int level2;
	public int level3;
	public int level4;
	public int level5;
}
