package com.brameria.doctoronlinepatient.personal.casemanager.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class Case extends BaseResponse {

	private static final long serialVersionUID = -3461055168978503455L;
	public String id; // 门诊ID
	public String illnesname; // 病例名称
	public String instime; // 记录时间
	public int sex; // 性别
	public int age; // 年龄
	public String mobile; // 手机号码
	public String symptom; // 症状
	public String diagnosis; // 门诊诊断
	public String diagnosetime; // 诊断时间
	public String pharmacy; // 用药记录
	public String clinicalimg1; // 门诊图片
	public String clinicalimg2; // 门诊图片
	public String clinicalimg3; // 门诊图片
	public String clinicalimg4; // 门诊图片
	public String clinicalimg5; // 门诊图片

	/**
	 * Sets only the listed fields. instime and clinicalimg1 to clinicalimg5 stay null. The
	 * no-argument constructor leaves every field at its default: null strings and zero sex and
	 * age.
	 */
	public Case(String id, String case_name, int sex, int age, String phone_number, String symptom,
			String outer_diagnosis, String diagnosis_time, String medicine) {
		super();
		this.id = id; // 门诊ID
		this.illnesname = case_name; // 病例名称
		this.sex = sex; // 性别
		this.age = age; // 年龄
		this.mobile = phone_number; // 手机号码
		this.symptom = symptom; // 症状
		this.diagnosis = outer_diagnosis; // 门诊诊断
		this.diagnosetime = diagnosis_time; // 诊断时间
		this.pharmacy = medicine; // 用药记录
	}
	public Case() {
		super();
	}
}
