/*
 * Holds one announcement entry with title, content, picture and publisher. It is Serializable so
 * AdPageAdapter can pass it to the consultation screen as an Intent extra.
 */
package com.brameria.doctoronlinepatient.expert.bean;

import java.io.Serializable;

public class Announcement implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -3388833826518164662L;

	/**
	 * 内容
	 */
	public String content;

	/**
	 * 图片
	 */
	public String picture;

	/**
	 * 咨询id
	 */
	public int id;

	/**
	 * 标题
	 */
	public String title;

	/**
	 * 发布人
	 */
	public String promulgator;
	
	public String advisorydate;

	@Override
	public String toString() {
		return "Announcement [content=" + content + ", picture=" + picture + ", id=" + id + ", title=" + title
				+ ", promulgator=" + promulgator + "]";
	}

}
