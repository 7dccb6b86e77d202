package com.brameria.doctoronlinepatient.expert.inquiry.bean;

/**
 * A rating comment with its time, integer star level, text and state value.
 */
public class Comment {
	public String instime;
	public int starlevel;
	public String content;
	public int state;
}
