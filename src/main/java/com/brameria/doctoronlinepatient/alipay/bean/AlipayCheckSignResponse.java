/*
 * Serializable bean that carries one public result string, with a toString in the form
 * AlipayCheckSignResponse [result=...].
 */
package com.brameria.doctoronlinepatient.alipay.bean;

import java.io.Serializable;

public class AlipayCheckSignResponse implements Serializable {

	private static final long serialVersionUID = -5833097174604418217L;

	public String result;

	@Override
	public String toString() {
		return "AlipayCheckSignResponse [result=" + result + "]";
	}

}
