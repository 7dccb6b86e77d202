/*
 * Response type for a publish call, adding only a serialization id.
 */
package com.brameria.doctoronlinepatient.framework.uploadimage;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

public class PublishResponse extends BaseResponse {
	private static final long serialVersionUID = -7280159653638982409L;
}
