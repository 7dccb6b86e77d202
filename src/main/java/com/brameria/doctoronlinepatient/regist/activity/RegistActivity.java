/*
 * Drives a phone-number registration screen. Asking for a code validates the number first, and a
 * reply with errCode 0 disables the code button and starts a 60-second resend countdown. The
 * register button validates all four fields in a fixed order, hashes the password and sends the
 * number, the hash and the code. The countdown runs on a Timer thread and reaches the button only
 * through mHandler messages, which carry the seconds left. A successful registration stores the
 * returned patienid in softApplication and the number in SharedPrefHelper, then closes the screen.
 */
package com.brameria.doctoronlinepatient.regist.activity;

import android.content.Intent;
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
import com.brameria.doctoronlinepatient.more.activity.ServiceTermsActivity;
import com.brameria.doctoronlinepatient.regist.bean.RegisterResponse;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.util.VerifyCheck;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {

	private EditText et_phone_number;
	private EditText et_checkCode;
	private EditText et_password;
	private EditText et_password_confirm;
	private Button btn_check_code;

	/**
	 * Shared by count_task and its TimerTask: count holds the seconds left, and timer and task are
	 * set to null once the countdown ends.
	 */
	private Timer timer;
	private TimerTask task;
	private int count;
	/**
	 * Message codes for mHandler: TIME_UPDATE carries the seconds left in obj, and COUNT_OVER
	 * re-enables the code button.
	 */
	private static final int TIME_UPDATE = 1;
	private static final int COUNT_OVER = 2;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.regist);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_checkCode = (EditText) findViewById(R.id.et_checkCode);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);

		findViewById(R.id.btn_regist).setOnClickListener(this);
		btn_check_code = (Button) findViewById(R.id.btn_get_checkCode);
		btn_check_code.setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.ll_info).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread and the Timer thread never touches the button directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_UPDATE:
				btn_check_code.setText(msg.obj + "秒后重新获取");
				break;
			case COUNT_OVER:
				btn_check_code.setEnabled(true);
				btn_check_code.setText("获取验证码");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:// 返回
			dismissSoftKeyboard(this);
			finish();
			break;
		case R.id.ll_info:
			Intent intent = new Intent(this, ServiceTermsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_regist:// 注册
			doRegist();
			break;
		case R.id.btn_get_checkCode:// 获取验证码
			doGetCheckCode();
			break;
		}
	}

	/**
	 * The first tick fires after one second and each tick lowers count by one. Starting from 60,
	 * ticks one to 59 send TIME_UPDATE with 59 down to 1, and the 60th tick, at zero, sends
	 * COUNT_OVER and stops the timer. This is only called after a successful code request, which
	 * disables the button, so the button cannot start a second countdown while one is running.
	 */
	private void count_task() {
		count = 60;
		timer = new Timer();

		task = new TimerTask() {
			@Override
			public void run() {
				count--;
				Message msg = Message.obtain();
				msg.obj = count;
				// Cancelling both the timer and the task at zero means no later tick runs to send
				// a negative count.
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
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Checks the network, then that the trimmed number is non-empty and passes
	 * VerifyCheck.isMobilePhoneVerify; a malformed number is cleared and refocused. Only errCode 0
	 * disables the button and starts the countdown. Any other code shows the server's msg, and a
	 * null result shows a generic server error.
	 */
	private void doGetCheckCode() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			String mobile = et_phone_number.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				showToast("请输入手机号");
				et_phone_number.requestFocus();
			} else if (!VerifyCheck.isMobilePhoneVerify(mobile)) {
				showToast("手机号格式不合法");
				et_phone_number.setText("");
				et_phone_number.requestFocus();
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance()
						.getDcheckcodeRequest(mobile);
				getNetWorkDate(request,
						new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

							@Override
							public void onComplete(SubBaseResponse result,
									String resultString) {
								dismissProgressDialog();
								if (result!=null) {
									if (result.errCode == 0) {
										showToast("验证码已发送至您的手机，请注意查收");
										btn_check_code.setEnabled(false);
										count_task();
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

	/**
	 * Stops at the first failing check, in the order number, number format, code, password,
	 * password format, confirmation, and focuses that field. Fields that fail a format or match
	 * check are cleared first. Only when every check passes is the progress dialog shown and the
	 * request sent.
	 */
	private void doRegist() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			String mobile = et_phone_number.getText().toString().trim();
			String checkCode = et_checkCode.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			String password_confirm = et_password_confirm.getText().toString()
					.trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				showToast("请输入手机号");
				et_phone_number.requestFocus();
			} else if (!VerifyCheck.isMobilePhoneVerify(mobile)) {
				showToast("手机号格式不合法");
				et_phone_number.setText("");
				et_phone_number.requestFocus();
			} else if (StringUtil.isNullOrEmpty(checkCode)) {
				showToast("请输入验证码");
				et_checkCode.requestFocus();
			} else if (StringUtil.isNullOrEmpty(password)) {
				showToast("请输入密码");
				et_password.requestFocus();
			} else if (!VerifyCheck.isPasswordVerify(password)) {
				showToast("密码不合法");
				et_password.setText("");
				et_password.requestFocus();
			} else if (!password.equals(password_confirm)) {
				showToast("两次密码不一致，请重新输入");
				et_password_confirm.setText("");
				et_password_confirm.requestFocus();
			} else {
				showProgressDialog();
				String md5_pwd;
				try {
					// The request carries the result of CrcUtil.MD5 rather than the typed
					// password.
					md5_pwd = CrcUtil.MD5(password);
				} catch (Exception e) {
					e.printStackTrace();
					md5_pwd = password;
				}

				Request request = RequestMaker.getInstance().getRegisterRequest(
						mobile, md5_pwd, checkCode);
				getNetWorkDate(request,
						new HttpRequestAsyncTask.OnCompleteListener<RegisterResponse>() {

							@Override
							public void onComplete(RegisterResponse result,
									String resultString) {
								dismissProgressDialog();
								if (result!=null) {
									int code = result.errCode;
									System.out.println(code + "");
									// On errCode 0 the new patienid becomes the app's current pid,
									// the number is written to SharedPrefHelper and the screen
									// closes; any other code only shows msg.
									if (code == 0) {
										softApplication.setPid(result.patienid);
										SharedPrefHelper.getInstance().setPhoneNumber(mobile);
										showToast(result.msg);
										finish();
									} else {
										showToast(result.msg);
									}
								}
							}

						});
			}
		}

	}
}
