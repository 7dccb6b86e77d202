/*
 * Holds one patient readme record as mapped from server JSON: id, title, a time string, content, a
 * head image string, an author and five more image strings. PatientReadmeAdapter parses instime
 * with DateUtil.yyyy_MM_dd_HHmmss and shows title, author and head.
 */
package com.brameria.doctoronlinepatient.share.bean;

import java.io.Serializable;

public class PatientReadme implements Serializable{
	
	private static final long serialVersionUID = 1945991264664950951L;
	public int id;
	public String title;
	public String instime;
	public String content;
	public String head;
	public String author;
	public String healthlimg1;
	public String healthlimg2;
	public String healthlimg3;
	public String healthlimg4;
	public String healthlimg5;
	/**
	 * The public no-argument constructor lets fastjson create instances and then fill the public
	 * fields.
	 */
	public PatientReadme() {
		super();
	}
	public PatientReadme(int id, String title, String instime, String content,
			String head, String author, String healthlimg1,
			String healthlimg2, String healthlimg3, String healthlimg4,
			String healthlimg5) {
		super();
		this.id = id;
		this.title = title;
		this.instime = instime;
		this.content = content;
		this.head = head;
		this.author = author;
		this.healthlimg1 = healthlimg1;
		this.healthlimg2 = healthlimg2;
		this.healthlimg3 = healthlimg3;
		this.healthlimg4 = healthlimg4;
		this.healthlimg5 = healthlimg5;
	}
	
	
}
