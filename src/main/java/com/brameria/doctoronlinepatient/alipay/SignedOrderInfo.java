/*
 * Plain holder for a server-signed order: the success flag kept as text, the order content and its
 * signature, with no checks in the getters or setters.
 */
package com.brameria.doctoronlinepatient.alipay;

/**
 * 服务器签名后的订单信息
 */
public class SignedOrderInfo {
	private String is_success;
	private String content;
	private String sign;

	public String getIs_success() {
		return is_success;
	}

	public void setIs_success(String is_success) {
		this.is_success = is_success;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
