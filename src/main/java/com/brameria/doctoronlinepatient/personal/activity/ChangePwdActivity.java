/*
 * Changes the logged-in patient's password. Submit checks the old, new and confirmation fields in
 * a fixed order and sends MD5 digests of the old and new passwords. On success it clears the
 * stored password and sends the user to the login screen. The flag field stops a second request
 * from starting while one is in flight.
 */
package com.brameria.doctoronlinepatient.personal.activity;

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
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.util.VerifyCheck;

public class ChangePwdActivity extends BaseActivity {
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new_password_confirm;

	/**
	 * True while a change request is in flight; pressing submit then only shows the progress
	 * dialog again.
	 */
	private boolean flag;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.change_pwd);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new_password_confirm = (EditText) findViewById(R.id.et_new_password_confirm);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.btn_go_back:
				dismissSoftKeyboard(this);
				finish();
				break;
			case R.id.btn_submit:
				if (!flag) {
					doChangePwd();
				} else {
					showProgressDialog();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Checks run top to bottom and stop at the first failure, which shows a toast and focuses that
	 * field; a field that fails the format check is also cleared. The confirmation gets no format
	 * check of its own because it must equal the already checked new password. Input is trimmed,
	 * so leading and trailing spaces never count.
	 */
	private void doChangePwd() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			String originalpassword = et_old_password.getText().toString().trim();
			String nowpassword = et_new_password.getText().toString().trim();
			String nowpasswordconfirm = et_new_password_confirm.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(originalpassword)) {
				showToast("请输入原密码");
				et_old_password.requestFocus();
			} else if (!VerifyCheck.isPasswordVerify(originalpassword)) {
				showToast("密码格式不合法");
				et_old_password.setText("");
				et_old_password.requestFocus();
			} else if (StringUtil.isNullOrEmpty(nowpassword)) {
				showToast("请输入新密码");
				et_new_password.requestFocus();
			} else if (!VerifyCheck.isPasswordVerify(nowpassword)) {
				showToast("密码格式不合法");
				et_new_password.setText("");
				et_new_password.requestFocus();
			} else if (!nowpassword.equals(nowpasswordconfirm)) {
				showToast("两次密码不一致，请重新输入");
				et_new_password_confirm.setText("");
				et_new_password_confirm.requestFocus();
			} else {
				showProgressDialog();
				flag = true;
				String md5_originalpassword = originalpassword;
				String md5_nowpassword = nowpassword;
				// Both passwords are sent as CrcUtil.MD5 digests.
				try {
					md5_originalpassword = CrcUtil.MD5(originalpassword);
					md5_nowpassword = CrcUtil.MD5(nowpassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Request request = RequestMaker.getInstance().getUplPasswordRequest(softApplication.getPid(),
						md5_originalpassword, md5_nowpassword);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						dismissProgressDialog();
						// Cleared before the result is checked, so a failed attempt can be
						// submitted again.
						flag = false;
						if (result != null) {
							if (result.errCode == 0) {
								showToast(result.msg);
								// The saved password is cleared because it no longer matches the
								// account, and the user is sent to LoginActivity to sign in with
								// the new one.
								SharedPrefHelper.getInstance().setPassword(null);
								Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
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
	}

}
