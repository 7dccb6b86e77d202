/*
 * Static text page: initView wires the back button to this activity's click handling, and pressing
 * it finishes the screen.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.view.View;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;

/**
 * 免责声明
 */
public class FreeDeclareActivity extends BaseActivity {

	@Override
	public void setContentLayout() {
		// Subclasses replace only this layout, which must still contain btn_go_back, or initView
		// throws.
		setContentView(R.layout.free_declare);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		if (v.getId() == R.id.btn_go_back) {
			finish();
		}
	}
}
