/*
 * Describes one selectable free consultation slot: date, time, visitor count, department, hospital
 * and doctor. AdPageAdapter sends it as a Serializable Intent extra, which also serializes the
 * nested DoctorUser and fails if that class stops being Serializable.
 */
package com.brameria.doctoronlinepatient.expert.bean;

import java.io.Serializable;

public class FreeConsulting implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -6894789544673212829L;

	/**
	 * 可选择的 咨询序号
	 */
	public String id;

	/**
	 * 咨询日期
	 */
	public String advisorydate;

	/**
	 * 咨询时间
	 */
	public String advisorytime;

	/**
	 * 访问次数
	 */
	public String visitornumber;

	/**
	 * 医生信息
	 */
	public DoctorUser doctorUser;

	/**
	 * 科室名称
	 */
	public String officename;
	/**
	 * 医院
	 */
	public String doctorhospitals;

	@Override
	public String toString() {
		return "FreeConsulting [doctorUser=" + doctorUser + ", officename=" + officename + ", advisorydate="
				+ advisorydate + ", advisorytime=" + advisorytime + ", doctorhospitals=" + doctorhospitals + "]";
	}

}
