/*
 * A Serializable case written by a doctor, holding an id, title, body, author details, an
 * insertion time string and three separate image fields. ExpertCaseAdapter reads the title,
 * instime and doctorUsers.doctorUser.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.bean;

import java.io.Serializable;

public class DoctorCase implements Serializable {
	private static final long serialVersionUID = -7201752154042137860L;
	public int id;
	public String title;
	public String content;
	/**
	 * ExpertCaseAdapter dereferences doctorUsers.doctorUser for the avatar and author name, so
	 * this must be non-null for any case that gets listed.
	 */
	public DoctorUsers doctorUsers;
	public String instime;
	public String doctorimg1;
	public String doctorimg2;
	public String doctorimg3;

	public DoctorCase() {
	}

	/**
	 * Sets every field; the super() call reaches Object's constructor and adds nothing.
	 */
	public DoctorCase(int id, String title, String content, DoctorUsers doctorUsers, String instime, String doctorimg1, String doctorimg2, String doctorimg3) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.doctorUsers = doctorUsers;
		this.instime = instime;
		this.doctorimg1 = doctorimg1;
		this.doctorimg2 = doctorimg2;
		this.doctorimg3 = doctorimg3;
	}
}
