/*
 * Serializable holder for one user's profile, with public string fields plus one int, and a
 * toString that prints every field in bracketed name=value form.
 */
package com.brameria.doctoronlinepatient.login.bean;

import java.io.Serializable;

/**
 * 类说明 用户信息
 */

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 7186526560446769302L;
	public String user_id;
	public String user_name;
	public String user_email;
	public String phone;
	/**
	 * Starts at -1000 rather than the int default 0, so an instance whose isopen was never
	 * assigned prints isopen=-1000.
	 */
	public int isopen = -1000;
	public String link_address;
	public String organization;
	public String duty;
	public String pattern;
	public String act_prov;
	public String act_city;
	public String head_url;

	@Override
	public String toString() {
		// Lists all twelve fields in declaration order; null strings print as "null".
		return "UserInfo [user_id=" + user_id + ", user_name=" + user_name
				+ ", user_email=" + user_email + ", phone=" + phone
				+ ", isopen=" + isopen + ", link_address=" + link_address
				+ ", organization=" + organization + ", duty=" + duty
				+ ", pattern=" + pattern + ", act_prov=" + act_prov
				+ ", act_city=" + act_city + ", head_url=" + head_url + "]";
	}
}
