/*
 * Serializable comment entry with the author's head and username, instime, title, content, an int
 * type and originalid, plus commentuser, a nested list of CaseComment items.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

	private static final long serialVersionUID = 154775270265185827L;
	public String head;
	public String username;
	public String instime;
	public String title;
	public String content;
	public int type;
	public int originalid;
	public List<CaseComment> commentuser;

}
