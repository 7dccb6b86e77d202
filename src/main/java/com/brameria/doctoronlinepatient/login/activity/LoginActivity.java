/*
 * Login screen that checks a phone number and password and sends the password's MD5 hash to the
 * server. On success it stores the user in three places: the application object, the shared
 * preferences and the local database. It then registers the phone number as the push alias and
 * closes. onResume fills the fields and checkboxes from the preferences every time the screen is
 * shown, so values saved by an earlier login appear again. The two checkboxes decide what the
 * success path writes back to the preferences.
 */
package com.brameria.doctoronlinepatient.login.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.personal.bean.PersonalDataResponse;
import com.brameria.doctoronlinepatient.regist.activity.RegistActivity;
import com.brameria.doctoronlinepatient.util.CrcUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.util.VerifyCheck;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class LoginActivity extends BaseActivity {
	private EditText et_login_account;
	private EditText et_login_password;
	private CheckBox cb_auto_login;
	private CheckBox cb_remember_pwd;
	private SharedPrefHelper prefHelper;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.login);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		prefHelper = SharedPrefHelper.getInstance();
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);

		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
		cb_remember_pwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		findViewById(R.id.tv_retakePwd).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The remember box counts as checked exactly when a password is stored, because a
		// successful login without it saves null.
		cb_auto_login.setChecked(prefHelper.isAutoLogin());
		cb_remember_pwd.setChecked(prefHelper.getPassword() != null);

		// With a saved phone number, focus jumps to the password field so only the password needs
		// typing.
		if (prefHelper.getPhoneNumber() != null) {
			et_login_account.setText(prefHelper.getPhoneNumber());
			et_login_password.requestFocus();
		}
		if (prefHelper.getPassword() != null) {
			et_login_password.setText(prefHelper.getPassword());
		}
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			// Going to registration closes this screen, while tv_retakePwd opens AuthActivity on
			// top and keeps this screen.
			finish();
			break;
		case R.id.btn_login:
			dismissSoftKeyboard(this);
			doLogin();
			break;
		case R.id.btn_go_back:
			dismissSoftKeyboard(this);
			finish();
			break;
		case R.id.tv_retakePwd:
			Intent i = new Intent(this, AuthActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	private void doLogin() {
		// The network check comes first, so no field validation runs while offline.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			final String mobile = et_login_account.getText().toString().trim();// account
			final String password = et_login_password.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				showToast("请输入手机号");
				et_login_account.requestFocus();
			} else if (!VerifyCheck.isMobilePhoneVerify(mobile)) {
				showToast("手机号格式不合法");
				// An invalid phone number is also cleared, unlike an empty one.
				et_login_account.setText("");
				et_login_account.requestFocus();
			} else if (StringUtil.isNullOrEmpty(password)) {
				showToast("请输入密码");
				et_login_password.requestFocus();
			} else if (!VerifyCheck.isPasswordVerify(password)) {
				showToast("密码格式不合法");
				et_login_password.setText("");
				et_login_password.requestFocus();
			} else {
				showProgressDialog();
				String md5_pwd;
				try {
					// If hashing throws, the plain password is sent instead of the hash.
					md5_pwd = CrcUtil.MD5(password);
				} catch (Exception e) {
					e.printStackTrace();
					md5_pwd = password;
				}
				Request request = RequestMaker.getInstance().getLoginRequest(mobile, md5_pwd);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PersonalDataResponse>() {

					@Override
					public void onComplete(PersonalDataResponse result, String resultString) {
						dismissProgressDialog();
						if (result != null) {
							int code = result.errCode;
							if (code == 0) {
								// The patient id is turned into a String by concatenation, for
								// example id 42 becomes "42".
								softApplication.setPid(result.patientUser.id + "");
								softApplication.setUserInfo(result.patientUser);
								prefHelper.setPhoneNumber(mobile);

								// What is stored is the typed password, not md5_pwd, so onResume
								// can put it back into the field.
								if (cb_remember_pwd.isChecked())
									prefHelper.setPassword(password);
								else
									prefHelper.setPassword(null);
								// The patient id and head URL are saved to the preferences only
								// when auto-login is chosen.
								if (cb_auto_login.isChecked()) {
									prefHelper.setAutoLogin(true);
									prefHelper.setPatientId(result.patientUser.id + "");
									prefHelper.setHeadUrl(result.patientUser.head);
								} else
									prefHelper.setAutoLogin(false);
								// 登录成功时候,将基本信息存一份在数据库中
								AppDataBaseHelper dbHelper = AppDataBaseHelper.getInstance(LoginActivity.this);
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								// A copy of patientUser is written to the local database on every
								// successful login.
								dbHelper.insertBaseInfo(db, result.patientUser);
								showToast("登录成功");
								// The analytics event and the push alias are wrapped in a try
								// block so that a failure there still reaches finish(). The
								// callback ignores its result.
								try {
									MobclickAgent.onEvent(softApplication, "user_login");
									String alias = prefHelper.getPhoneNumber();
									JPushInterface.setAlias(LoginActivity.this, alias, new TagAliasCallback() {
										@Override
										public void gotResult(int arg0, String arg1, Set<String> arg2) {

										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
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
