/*
 * Plain fields fastjson fills from each imageconsulting item ImgHistoryParser reads; unlike the
 * other history records here, it is not Serializable.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

public class ImgHistory {
	public String hospitalname; // 医院
	public String instime;
	public String head;
	public int state;
	public String jobtitle;
	public int doctorid;
	public int consultid;
	public String balance;
	public String money;
	public int type;// 1是图文咨询2是电话
	public String username;
	public int orderid;
	public String headline;
	public String officename; // 科室

}
