/*
 * Covers the account flows through the real screens against a fake server store: registering with
 * a check code, logging in with the remember and auto-login flags, refusing bad logins, resetting
 * a password and opening the service terms. Check codes are read from server.store.codes under a
 * "purpose:mobile" key, so a test can type the code the server issued, or seed one without
 * requesting it. Successful logins are checked in three places: the application's pid, the
 * SharedPrefHelper values and the base info in the local database.
 */
package com.brameria.doctoronlinepatient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.login.activity.AuthActivity;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.activity.ServiceTermsActivity;
import com.brameria.doctoronlinepatient.more.takemanager.activity.TakeMedicineActivity;
import com.brameria.doctoronlinepatient.regist.activity.RegistActivity;
import com.brameria.doctoronlinepatient.util.CrcUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppDriver {

	@Test
	public void registerWithCheckCodeCreatesUserAndLogsIn() throws Exception {
		String mobile = newMobile();
		RegistActivity regist = open(RegistActivity.class);
		type(regist, R.id.et_phone_number, mobile);
		click(regist, R.id.btn_get_checkCode);
		waitForToast("验证码已发送至您的手机，请注意查收");
		// After a code is sent, the button stays disabled, so a second request cannot be made at
		// once.
		assertFalse(regist.findViewById(R.id.btn_get_checkCode).isEnabled());

		// "0" never matches an issued code, so registration fails and no user is stored.
		type(regist, R.id.et_checkCode, "0");
		type(regist, R.id.et_password, "abc123");
		type(regist, R.id.et_password_confirm, "abc123");
		click(regist, R.id.btn_regist);
		waitForToast("验证码错误");
		assertNull(server.store.find("users", "mobile", mobile));

		type(regist, R.id.et_checkCode, code("register", mobile));
		click(regist, R.id.btn_regist);
		waitForToast("注册成功");
		JSONObject user = server.store.find("users", "mobile", mobile);
		// The server keeps the MD5 of the password, not the plain text.
		assertEquals(CrcUtil.MD5("abc123"), user.getString("password"));
		assertEquals(user.getString("id"), SoftApplication.softApplication.getPid());
		assertTrue(regist.isFinishing());
		assertEquals(mobile, SharedPrefHelper.getInstance().getPhoneNumber());
		// Opening this screen right after registering must not throw with the new session.
		open(TakeMedicineActivity.class);
	}

	@Test
	public void loginRemembersPasswordAndStoresBaseInfo() throws Exception {
		JSONObject user = newUser("pass1234");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_account, user.getString("mobile"));
		type(login, R.id.et_login_password, "pass1234");
		((CheckBox) login.findViewById(R.id.cb_remember_pwd)).setChecked(true);
		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		click(login, R.id.btn_login);
		waitForToast("登录成功");

		assertEquals(user.getString("id"), SoftApplication.softApplication.getPid());
		SharedPrefHelper prefs = SharedPrefHelper.getInstance();
		assertEquals(user.getString("mobile"), prefs.getPhoneNumber());
		assertEquals("pass1234", prefs.getPassword());
		assertTrue(prefs.isAutoLogin());
		assertEquals(user.getString("id"), prefs.getPatientId());
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(login);
		PatientUser stored = db.getBaseInfo(db.getReadableDatabase());
		assertEquals(user.getString("mobile"), stored.mobile);
		assertEquals("张三", stored.username);
		assertTrue(login.isFinishing());

		// The remembered account and password refill the form, so the second login types nothing,
		// and clearing auto-login turns the stored flag off.
		LoginActivity again = open(LoginActivity.class);
		((CheckBox) again.findViewById(R.id.cb_auto_login)).setChecked(false);
		click(again, R.id.btn_login);
		waitForToast("登录成功");
		assertFalse(prefs.isAutoLogin());
	}

	@Test
	public void loginRefusesEmptyPhoneAndWrongPassword() throws Exception {
		JSONObject user = newUser("pass1234");
		LoginActivity login = open(LoginActivity.class);
		// Empty fields are refused locally: the toast is read at once, without waiting for the
		// server.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_login_account, user.getString("mobile"));
		type(login, R.id.et_login_password, "wrong999");
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误");
		// A failed login leaves pid null and keeps the screen open.
		assertNull(SoftApplication.softApplication.getPid());
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetPasswordWithCodeThenLogInWithNewOne() throws Exception {
		JSONObject user = newUser("old12345");
		// A saved password is seeded, so the later checks show that the login form does not offer
		// it after the reset.
		SharedPrefHelper.getInstance().setPassword("old12345");
		AuthActivity auth = open(AuthActivity.class);
		type(auth, R.id.et_login_account, user.getString("mobile"));
		click(auth, R.id.btn_get_auth);
		waitForToast("验证码已发送至您的手机,请注意查收");
		type(auth, R.id.et_auth, code("reset", user.getString("mobile")));
		type(auth, R.id.et_password, "new12345");
		type(auth, R.id.et_re_password, "new12345");
		click(auth, R.id.btn_submit);
		waitForToast("密码修改成功");
		// The assertion reads the object newUser returned, so that object has to be the one the
		// store updates.
		assertEquals(CrcUtil.MD5("new12345"), user.getString("password"));

		LoginActivity login = open(LoginActivity.class);
		assertFalse(((CheckBox) login.findViewById(R.id.cb_remember_pwd)).isChecked());
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
		type(login, R.id.et_login_account, user.getString("mobile"));
		type(login, R.id.et_login_password, "new12345");
		click(login, R.id.btn_login);
		waitForToast("登录成功");
	}

	@Test
	public void resetSendsThePhoneTypedAtSubmit() throws Exception {
		JSONObject user = newUser("old12345");
		// The code is seeded without pressing get-auth, so submit must work with only the phone
		// typed in the form.
		server.store.codes.put("reset:" + user.getString("mobile"), "246810");
		AuthActivity auth = open(AuthActivity.class);
		type(auth, R.id.et_login_account, user.getString("mobile"));
		type(auth, R.id.et_auth, "246810");
		type(auth, R.id.et_password, "new12345");
		type(auth, R.id.et_re_password, "new12345");
		click(auth, R.id.btn_submit);
		waitForToast("密码修改成功");
	}

	@Test
	public void registerScreenOpensServiceTerms() {
		RegistActivity regist = open(RegistActivity.class);
		click(regist, R.id.ll_info);
		assertEquals(ServiceTermsActivity.class.getName(),
				shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
		ServiceTermsActivity terms = open(ServiceTermsActivity.class);
		assertTrue(shownTexts(terms).contains(terms.getString(R.string.service_terms)));
		click(terms, R.id.btn_go_back);
		assertTrue(terms.isFinishing());
	}

	private String code(String purpose, String mobile) {
		// For example, a code sent for registering to mobile m is stored under "register:" + m.
		return server.store.codes.get(purpose + ":" + mobile);
	}
}
