/*
 * A serializable record of one disease entry: its id plus text fields for description, symptoms,
 * diagnosis, treatment, precautions, prevention, aliases and related departments, all read and
 * written directly as public fields.
 */
package com.brameria.doctoronlinepatient.more.bean;

import java.io.Serializable;

public class Disease implements Serializable {
	private static final long serialVersionUID = -732737326170851601L;
	/**
	 * 疾病的id
	 */
	public int id;
	/**
	 * 疾病的名字
	 */
	public String name;
	/**
	 * 疾病的描述
	 */
	public String description;
	/**
	 * 症状描述
	 */
	public String symptom_description;
	/**
	 * 诊断
	 */
	public String test;
	/**
	 * 治疗
	 */
	public String cure;
	/**
	 * 注意事项
	 */
	public String attentionl;
	/**
	 * 预防
	 */
	public String prevention;
	/**
	 * 别名
	 */
	public String alias;
	/**
	 * 相关科室
	 */
	public String specialty;
}
