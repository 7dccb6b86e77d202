/*
 * Reuses FreeDeclareActivity's back-button handling with the service_terms layout, which must also
 * contain btn_go_back.
 */
package com.brameria.doctoronlinepatient.more.activity;

import com.brameria.doctoronlinepatient.R;

/**
 * 服务条款:与免责声明相同的文字页
 */
public class ServiceTermsActivity extends FreeDeclareActivity {

	@Override
	public void setContentLayout() {
		setContentView(R.layout.service_terms);
	}
}
