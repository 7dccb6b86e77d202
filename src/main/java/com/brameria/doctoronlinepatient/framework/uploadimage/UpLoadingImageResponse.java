/*
 * Response for an image upload that carries the returned head_url on top of BaseResponse's fields;
 * toString prints only head_url.
 */
package com.brameria.doctoronlinepatient.framework.uploadimage;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class UpLoadingImageResponse extends BaseResponse{
	private static final long serialVersionUID = 1747569043717239435L;
	public String head_url;
	@Override
	public String toString() {
		return "UpLoadingImageResponse [head_url=" + head_url + "]";
	}
	
}
