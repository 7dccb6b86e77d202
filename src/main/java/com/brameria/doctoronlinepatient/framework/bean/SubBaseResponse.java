/*
 * Response base that adds the charge flag and the charge type. Its toString prints only the class
 * name in brackets, without field values.
 */
package com.brameria.doctoronlinepatient.framework.bean;

/**
 * 名称：SubBaseResponse <br>
 * 描述：收费、免费，收费类型 <br>
 * 
 */
public class SubBaseResponse extends BaseResponse {

	public int whether;// 收费、免费
	public String clinical;// 收费类型

	private static final long serialVersionUID = 8212220861311671780L;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SubBaseResponse [");

		return sb.append("]").toString();
	}

}
