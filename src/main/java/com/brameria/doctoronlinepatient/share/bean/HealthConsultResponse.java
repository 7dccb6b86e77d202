/*
 * Adds a HealthConsult list to BaseResponse's status fields; it starts empty, so a reply without
 * the array leaves an empty list.
 */
package com.brameria.doctoronlinepatient.share.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class HealthConsultResponse extends BaseResponse {

	private static final long serialVersionUID = -3379939046044811226L;

	public List<HealthConsult> healthConsults = new ArrayList<HealthConsult>();

}
