/*
 * Holds image consultation histories and a balance string; the list starts empty and is replaced
 * when imageconsulting is present.
 */
package com.brameria.doctoronlinepatient.personal.history.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class ImgHistoryResponse extends BaseResponse {
	private static final long serialVersionUID = -3819710521085770347L;
	public List<ImgHistory> histories = new ArrayList<ImgHistory>();
	public String balance;
}
