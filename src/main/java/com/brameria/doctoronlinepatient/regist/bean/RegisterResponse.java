/*
 * Registration reply: the BaseResponse fields plus the patienid that RegistActivity stores as the
 * current pid.
 */
package com.brameria.doctoronlinepatient.regist.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class RegisterResponse extends BaseResponse {
	private static final long serialVersionUID = -654616803113243276L;

	public String patienid;

}
