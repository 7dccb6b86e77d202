/*
 * Wraps Clinicalhistory entries in a list that starts empty and is replaced when the reply has a
 * clinicalhistory key.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ClinicalhistoryResponse extends BaseResponse {

	private static final long serialVersionUID = -483644087976817632L;
	public List<Clinicalhistory> clinicalhistorys=new ArrayList<Clinicalhistory>();
	
}
