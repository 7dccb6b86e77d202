package com.brameria.doctoronlinepatient.expert.inquiry.bean;

/**
 * Patient profile fields. CaseCommentAdapter reads only nickname and head, passing head to the
 * avatar image loader.
 */
public class PatientUser {
	public int id;
	public String username;
	public String address;
	public String nickname;
	public int age;
	public String password;
	public String head;
	public String height;
	public String resgistertime;
	public String mobile;
	public String weight;
	public int sex;
}
