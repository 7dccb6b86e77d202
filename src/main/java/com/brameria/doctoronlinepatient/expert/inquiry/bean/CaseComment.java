/*
 * Holds one comment on a case: its author, text and time, plus the nested replies that
 * CaseCommentAdapter renders beneath it.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import java.util.ArrayList;
import java.util.List;

public class CaseComment {
	public int id;
	public String content;
	public PatientUser patientUser;
	public String instime;
	public List<CaseComment> commentuserList;

	public CaseComment() {
		// Starts with an empty reply list, so callers can iterate it without a null check.
		commentuserList = new ArrayList<CaseComment>();// 评论某用户的列表
	}

	/**
	 * commentuserList stays null in this constructor; CaseCommentAdapter's null check on that list
	 * handles this case.
	 */
	public CaseComment(String content, String patientName) {
		super();
		this.content = content;
		this.patientUser = new PatientUser();
		this.patientUser.nickname = patientName;
	}
}
