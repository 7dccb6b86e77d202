/*
 * Response bean that adds one string field, tn, which PluginParser copies from the JSON key of the
 * same name; toString prints only tn.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class PluginResponse extends BaseResponse {

	private static final long serialVersionUID = -2504491269024934835L;
	
	public String tn;

	@Override
	public String toString() {
		return "PluginResponse [tn=" + tn + "]";
	}

}
