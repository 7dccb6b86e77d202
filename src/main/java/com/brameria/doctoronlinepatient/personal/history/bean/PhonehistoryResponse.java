/*
 * Wraps Phonehistory entries in a list that starts empty and is replaced when the reply carries a
 * clinicalhistory array.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class PhonehistoryResponse extends BaseResponse {

	private static final long serialVersionUID = -483644087976817632L;
	public List<Phonehistory> phonehistories=new ArrayList<Phonehistory>();
	
}
