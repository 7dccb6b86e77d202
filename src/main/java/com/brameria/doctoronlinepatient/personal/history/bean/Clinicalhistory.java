/*
 * Serializable entry that fastjson fills from each item of the clinicalhistory array
 * ClinicalhistoryParser reads.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import java.io.Serializable;

public class Clinicalhistory implements Serializable {
	private static final long serialVersionUID = 1L;
	public String updatetime;
	public int type;
	public String name;
	public int basicsid;
	public int diseaseid;// 主题id
	public String nickname;// 病患昵称
}
