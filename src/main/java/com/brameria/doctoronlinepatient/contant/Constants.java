package com.brameria.doctoronlinepatient.contant;

/**
 * 全局常量
 */
public class Constants {
	/** 进入支付页面的来源页面 */
	public static String FROM_PAGE = "";
}
