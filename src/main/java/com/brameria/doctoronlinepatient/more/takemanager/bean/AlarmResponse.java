/*
 * Server response that carries a list of NewTake reminders on top of the BaseResponse fields.
 */
package com.brameria.doctoronlinepatient.more.takemanager.bean;

import com.brameria.doctoronlinepatient.framework.bean.BaseResponse;

import java.util.List;

@SuppressWarnings("unused")
public class AlarmResponse extends BaseResponse{
	private static final long serialVersionUID = -5287059231219670820L;
	public List<NewTake> takeList;
}
