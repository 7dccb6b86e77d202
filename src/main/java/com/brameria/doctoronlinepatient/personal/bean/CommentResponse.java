/*
 * Response wrapping a list of Comment entries; a freshly constructed instance holds an empty list
 * rather than null.
 */
package com.brameria.doctoronlinepatient.personal.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class CommentResponse extends BaseResponse {

	private static final long serialVersionUID = -8840668590354422302L;

	public List<Comment> comments = new ArrayList<Comment>();

}
