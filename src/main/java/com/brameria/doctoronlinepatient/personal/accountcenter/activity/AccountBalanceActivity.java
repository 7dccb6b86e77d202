/*
 * Shows the patient's account balance and opens the recharge screen. The balance is requested in
 * onResume, so it is fetched again whenever the screen becomes visible. Both buttons register the
 * activity itself as listener, so their clicks arrive in onClickEvent.
 */
package com.brameria.doctoronlinepatient.personal.accountcenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.BalanceResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;

public class AccountBalanceActivity extends BaseActivity {

	private TextView tv_account;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.account_balance);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		// Passing this as the listener sends the clicks to onClickEvent.
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_charge).setOnClickListener(this);
		tv_account = (TextView) findViewById(R.id.tv_account);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When offline, only a toast is shown and tv_account keeps whatever text it had before.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			// The balance request is keyed by the patient id held by the application.
			Request request = RequestMaker.getInstance().getBalanceRequest(softApplication.getPid());
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<BalanceResponse>() {

				@Override
				public void onComplete(BalanceResponse result, String resultString) {
					if (result != null) {
						if (result.errCode == 0) {
							// For example, a balance of 12.5 is shown as "12.5元".
							tv_account.setText(result.balance + "元");
						} else {
							showToast(result.msg);
						}
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_charge:
			Intent intent = new Intent(this, ChargeActivity.class);
			startActivity(intent);
			// This screen is closed here; after a successful charge, ChargeActivity starts a fresh
			// AccountBalanceActivity, which fetches the new balance.
			finish();
			break;
		}
	}
}
