/*
 * Holds one health news item as mapped from server JSON: an id, title, time string, content,
 * source and three image strings. HealthNewsAdapter shows the title and loads healthimg1 as the
 * row image.
 */
package com.brameria.doctoronlinepatient.share.bean;

import java.io.Serializable;

public class HealthConsult implements Serializable {

	private static final long serialVersionUID = 4377981061085808803L;
	public int id;
	public String title;
	public String instime;
	public String content;
	public String source;
	public String healthimg1;
	public String healthimg2;
	public String healthimg3;

	public HealthConsult() {
		super();
	}

	public HealthConsult(int id, String title, String instime, String content, String source, String healthimg1,
			String healthimg2, String healthimg3) {
		super();
		this.id = id;
		this.title = title;
		this.instime = instime;
		this.content = content;
		this.source = source;
		this.healthimg1 = healthimg1;
		this.healthimg2 = healthimg2;
		this.healthimg3 = healthimg3;
	}

}
