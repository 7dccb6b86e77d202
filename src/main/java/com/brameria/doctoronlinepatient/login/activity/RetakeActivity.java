/*
 * Password reset screen that receives the phone number and verification code from the launching
 * Intent as the extras "mobile" and "auth". The user enters the new password twice, and the screen
 * sends its MD5 hash in a retrieve request. On success it clears the saved password and auto-login
 * and closes.
 */
package com.brameria.doctoronlinepatient.login.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.util.VerifyCheck;

public class RetakeActivity extends BaseActivity {
	private EditText et_password, et_re_password;
	private String mobile, auth;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.retake_pwd);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The extras are read before the views are set up. If an extra is missing, the request is
		// built with null for it.
		Intent intent = getIntent();
		auth = intent.getStringExtra("auth");
		mobile = intent.getStringExtra("mobile");
	}

	@Override
	public void initView() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_re_password = (EditText) findViewById(R.id.et_re_password);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			dismissSoftKeyboard(this);
			break;
		case R.id.btn_submit:
			doSubmit();
			break;
		default:
			break;
		}
	}

	private void doSubmit() {
		String password = et_password.getText().toString().trim();
		String re_password = et_re_password.getText().toString().trim();
		// Checks run in order: empty password, password rules, then matching confirmation. Each
		// failure shows a toast and moves focus without sending anything.
		if (StringUtil.isNullOrEmpty(password)) {
			showToast("请输入密码");
			et_password.requestFocus();
		} else if (!VerifyCheck.isPasswordVerify(password)) {
			showToast("密码不合法，请重新输入");
			et_password.requestFocus();
		} else if (!password.equals(re_password)) {
			showToast("两次密码输入不一致");
			et_re_password.requestFocus();
		} else {
			showProgressDialog();
			String crcPass;
			try {
				// If hashing throws, the plain password is sent instead.
				crcPass = CrcUtil.MD5(password);
			} catch (Exception e) {
				crcPass = password;
				e.printStackTrace();
			}
			Request request = RequestMaker.getInstance().getRetrieveRequest(mobile, auth, crcPass);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							RetakeActivity.this.showToast("密码修改成功");
							SharedPrefHelper pre = SharedPrefHelper.getInstance();
							// Clearing the saved password and auto-login means the next login must
							// use the new password.
							pre.setPassword(null);
							pre.setAutoLogin(false);
							finish();
						}else {
							RetakeActivity.this.showToast(result.msg);
						}
					}else {
						RetakeActivity.this.showToast("服务器错误");
					}
				}
			});
		}
	}
}
