/*
 * Response bean whose three public string fields BalanceParser fills from JSON by field name,
 * beside the inherited BaseResponse fields.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

/**
 * 充值和余额实体
 */
public class BalanceResponse extends BaseResponse {

	private static final long serialVersionUID = 849000132283676012L;
	public String balance;//余额
	public String orderid;//后台生成订单号
	public String money;//充值金额
}
