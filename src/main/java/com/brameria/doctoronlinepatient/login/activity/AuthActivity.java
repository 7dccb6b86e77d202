/*
 * Password recovery screen in two steps: the user asks for a verification code for a phone number,
 * then submits that code together with a new password. A code request that the server accepts
 * disables the code button and starts a 60-second countdown. The countdown runs on a Timer thread,
 * and each tick sends a Message to mHandler, which updates the button on the UI thread. Submitting
 * hashes the password with CrcUtil.MD5 and sends a retrieve request. When that request succeeds,
 * the stored password and the auto-login flag are cleared.
 */
package com.brameria.doctoronlinepatient.login.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends BaseActivity {
	private EditText et_account, et_auth, et_password, et_re_password;
	private Button btn_check_code;
	private String account;

	// 倒计时的消息类型
	private static final int TIME_UPDATE = 1;
	private static final int COUNT_OVER = 2;

	// 验证码
	private Timer timer;
	private TimerTask task;
	private int count;
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity,
	 * which is the main thread. Timer ticks can therefore touch btn_check_code only through this
	 * handler. For TIME_UPDATE, msg.obj holds the seconds left.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_UPDATE:
				btn_check_code.setText(msg.obj + "秒后重新获取");
				break;

			case COUNT_OVER:
				btn_check_code.setEnabled(true);
				btn_check_code.setText("获取验证码");
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.get_auth);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		btn_check_code = (Button) findViewById(R.id.btn_get_auth);
		btn_check_code.setOnClickListener(this);

		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		et_account = (EditText) findViewById(R.id.et_login_account);
		et_auth = (EditText) findViewById(R.id.et_auth);
		et_password = (EditText) findViewById(R.id.et_password);
		et_re_password = (EditText) findViewById(R.id.et_re_password);

		String mobile = SharedPrefHelper.getInstance().getPhoneNumber();
		if (StringUtil.isNotNull(mobile)) {
			et_account.setText(mobile);
		}
	}

	/**
	 * 验证码自动获取时间
	 */
	private void count_task() {
		// Trace: the first tick comes 1 s after scheduling and sets count to 59. The 60th tick
		// sets it to 0 and sends COUNT_OVER, so the button is enabled again 60 s after the code
		// was sent.
		count = 60;
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {

				count = count - 1;

				Message msg = Message.obtain();
				msg.obj = count;

				// At zero the timer and task are cancelled and nulled before the final message is
				// posted, so no further ticks arrive.
				if (count == 0) {
					msg.what = COUNT_OVER;
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				} else {
					msg.what = TIME_UPDATE;
				}
				mHandler.sendMessage(msg);
			}
		};
		// Waits one second before the first tick, then ticks once per second.
		timer.schedule(task, 1000, 1000);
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
			doSubmit();
			break;

		case R.id.btn_get_auth:
			getAuth();
			break;

		default:
			break;
		}
	}

	private void getAuth() {
		account = et_account.getText().toString().trim();
		// An empty phone field sends no request and leaves the button enabled.
		if (StringUtil.isNullOrEmpty(account)) {
			showToast("请输入您注册时的手机号");
			et_account.requestFocus();
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getAuthCodeRequest(account);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							AuthActivity.this.showToast("验证码已发送至您的手机,请注意查收");
							// The button is disabled only after the server reports errCode 0. A
							// failed request leaves it enabled so the user can try again.
							btn_check_code.setEnabled(false);
							count_task();
						}else {
							AuthActivity.this.showToast(result.msg);
						}
					}else {
						AuthActivity.this.showToast("服务器错误");
					}
				}
			});
		}
	}

	private void doSubmit() {
		String password = et_password.getText().toString().trim();
		String re_password = et_re_password.getText().toString().trim();
		String auth = et_auth.getText().toString().trim();
		// The account is read again here because it may have changed since the code was requested.
		// The auth code goes to the server as typed and is not checked locally.
		account = et_account.getText().toString().trim();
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
				// If hashing throws, the plain password is sent instead of the hash.
				crcPass = CrcUtil.MD5(password);
			} catch (Exception e) {
				crcPass = password;
				e.printStackTrace();
			}
			Request request = RequestMaker.getInstance().getRetrieveRequest(account, auth, crcPass);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							AuthActivity.this.showToast("密码修改成功");
							SharedPrefHelper pre = SharedPrefHelper.getInstance();
							// Clearing the saved password and auto-login means the next login must
							// use the new password.
							pre.setPassword(null);
							pre.setAutoLogin(false);
							finish();
						}else {
							AuthActivity.this.showToast(result.msg);
						}
					}else {
						AuthActivity.this.showToast("服务器错误");
					}
				}
			});
		}
	}
}
