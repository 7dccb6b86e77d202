package com.brameria.doctoronlinepatient.more.bean;

import java.io.Serializable;

/***
 * 药品信息
 * 
 */
public class Medicine implements Serializable {

	/**
	 * Fixed serialVersionUID keeps earlier serialized instances readable; id is a String here, not
	 * an int.
	 */
	private static final long serialVersionUID = 6037495603837363675L;
	/**
	 * 药品ID
	 */
	public String id;
	/**
	 * 药品名
	 */
	public String names;
	/**
	 * 主要成分
	 */
	public String ingredient;
	/***
	 * 性状
	 */
	public String characters;
	/**
	 * 药理作用
	 */
	public String pharmacology;
	/**
	 * 药代动力学
	 */
	public String actions;
	/**
	 * 适应症
	 */
	public String disease;
	/**
	 * 用法用量
	 */
	public String dosage;
	/**
	 * 不良反应
	 */
	public String untoward;
	/**
	 * 注意事项
	 */
	public String nape;
	/**
	 * 药物相互作用
	 */
	public String interactions;
	/**
	 * 贮藏
	 */
	public String depot;
	/**
	 * 制剂号
	 */
	public String standard;
	/**
	 * 生产企业
	 */
	public String enterprise;

}
