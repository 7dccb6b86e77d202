/*
 * Serializable reminder record that holds the medicine, the patient, several string fields and its
 * list of TimeSet times. Being Serializable, it can be passed to NewTakeActivity as an intent
 * extra.
 */
package com.brameria.doctoronlinepatient.more.takemanager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 用药指导实体类，包含有时间日期，吃药次数
 * 
 */
@SuppressWarnings("unused")
public class NewTake implements Serializable
{
	private static final long serialVersionUID = 1733679259302416858L;
	public int s_id;
	/**
	 * Local database key, which the activity uses to look up time sets and delete the row. The
	 * full constructor sets it but leaves s_id at 0.
	 */
	public int _id;
	public String yaopin;
	public String patient;
	public String yaoji;
	public String count;
	public String content;

	public List<TimeSet> timeList;

	public NewTake()
	{

	}

	public NewTake(int _id, String yaopin,String patient,String yaoji, String count, String content,
			List<TimeSet> timeList)
	{
		super();
		this._id = _id;
		this.yaopin = yaopin;
		this.patient=patient;
		this.yaoji=yaoji;
		this.count = count;
		this.content = content;
		this.timeList = timeList;
	}

}
