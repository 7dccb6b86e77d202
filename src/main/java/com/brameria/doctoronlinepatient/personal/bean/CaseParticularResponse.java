/*
 * Response carrying a Clinical record in clinica, an int frequenc and a raw fastjson JSONObject in
 * template, on top of the fields inherited from BaseResponse.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinical;

public class CaseParticularResponse extends BaseResponse {

	private static final long serialVersionUID = 7511566270868586762L;

	public Clinical clinica;
	public int frequenc;
	public JSONObject template;

}
