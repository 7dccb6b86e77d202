/*
 * Holds an order id and raw imageconsulting JSONObjects; with no default, the list stays null when
 * that key is absent.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.List;

public class ConsultDetailReponse extends BaseResponse {
	private static final long serialVersionUID = -3662715009944236143L;
	public String orderid;
	public List<JSONObject> imageconsulting;
}
