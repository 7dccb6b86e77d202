/*
 * Response carrying the current and order identifiers of a consultation plus the remaining time
 * count, all read directly from public fields.
 */
package com.brameria.doctoronlinepatient.expert.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class ConsultingTime extends BaseResponse {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -8014736726729996556L;
	/**
	 * consultid 当前订单Id
	 */
	public String consultid;
	/**
	 * orderid 咨询订单Id
	 */
	public String orderid;
	
	/**
	 *  剩余时间
	 */
	public int residue;

}
