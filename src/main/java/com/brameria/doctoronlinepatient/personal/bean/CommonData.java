/*
 * Plain id and name pair whose string form is the id alone, not the name.
 */
package com.brameria.doctoronlinepatient.personal.bean;

public class CommonData {

	public String id;
	public String name;

	@Override
	public String toString() {
		return id;
	}
}
