/*
 * Holds a doctor's profile (identity, job title, speciality, contact numbers, consulting fee and
 * images) as public fields. It is nested in FreeConsulting, so it must stay Serializable for a
 * FreeConsulting to be written into an Intent extra.
 */
package com.brameria.doctoronlinepatient.expert.bean;

import java.io.Serializable;

public class DoctorUser implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 5182354843671305777L;

	/**
	 * 用户id
	 */
	public int id;

	/**
	 * 备注
	 */
	public String information;

	/**
	 * 职务
	 */

	public String jobtitle;

	/**
	 * 用户名
	 */

	public String username;

	/**
	 * 专长
	 */

	public String speciality;

	/**
	 * 身份证号
	 */

	public String identitycard;

	/**
	 * 真实姓名
	 */

	public String realname;

	/**
	 * 图片
	 */
	public String picture;

	/**
	 * 咨询电话
	 */

	public String phone_counseling;

	/**
	 * 手机号码
	 */

	public String telephone;

	/**
	 * 咨询费
	 */

	public String consultamount;

	/**
	 * 咨询头像
	 */

	public String image_consulting;

	/**
	 * 手机号码
	 */

	public String mobile;

	/**
	 * The summary leaves out picture and consultamount, so log output built from it will not show
	 * them.
	 */
	@Override
	public String toString() {
		return "DoctorUser [id=" + id + ", information=" + information + ", jobtitle=" + jobtitle + ", username="
				+ username + ", speciality=" + speciality + ", identitycard=" + identitycard + ", realname="
				+ realname + ", phone_counseling=" + phone_counseling + ", telephone=" + telephone
				+ ", image_consulting=" + image_consulting + ", mobile=" + mobile + "]";
	}

}
