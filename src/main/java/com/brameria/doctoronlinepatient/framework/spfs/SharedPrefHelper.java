/*
 * Keeps login, profile, first-install and push-notification settings in one private
 * SharedPreferences file. It exposes them through a lazily created singleton.
 */
package com.brameria.doctoronlinepatient.framework.spfs;

import android.content.Context;
import android.content.SharedPreferences;

import com.brameria.doctoronlinepatient.application.SoftApplication;

public class SharedPrefHelper {
	/**
	 * Every key below lives in this single file, so key names must stay distinct.
	 */
	private static final String SP_FILE_NAME = "APPLICATION_SP";
	private final static String ACC_SINGLE_PUSH = "accSinglePush";// 接受推送 是否接受单个
	private final static String ACC_ALL_PUSH = "accAllPush";// 接受推送是否接受全部
	private final static String IS_FIRST_INSTALL = "isFirstInstall";
	private final static String HEAD_URL = "patientheadUrl";
	private final static String PATIENT_ID_STRING = "patientId"; // 患者ID
	private final static String USER_PHONE_KEY = "phoneNumber";
	private final static String USER_PASSWORD_KEY = "password";
	private final static String AUTO_LOGIN = "autoLogin";

	/**
	 * Static, but assigned only in the constructor, so it stays null until getInstance() has run
	 * once.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPrefHelper sharedPrefHelper = null;

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized SharedPrefHelper getInstance() {
		if (sharedPrefHelper == null) {
			sharedPrefHelper = new SharedPrefHelper();
		}
		return sharedPrefHelper;
	}

	/**
	 * Needs SoftApplication.softApplication to be set before the first getInstance() call, or the
	 * lookup fails.
	 */
	private SharedPrefHelper() {
		sharedPreferences = SoftApplication.softApplication
				.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setPhoneNumber(String phoneNumber) {
		// commit() writes to disk synchronously on the calling thread. Every setter here does the
		// same.
		sharedPreferences.edit().putString(USER_PHONE_KEY, phoneNumber).commit();
	}

	public String getPhoneNumber() {
		// Returns null when no phone number was ever saved. getPassword() behaves the same way.
		return sharedPreferences.getString(USER_PHONE_KEY, null);
	}

	public void setPassword(String password) {
		sharedPreferences.edit().putString(USER_PASSWORD_KEY, password).commit();
	}

	public String getPassword() {
		return sharedPreferences.getString(USER_PASSWORD_KEY, null);
	}

	public void setAutoLogin(boolean flag) {
		sharedPreferences.edit().putBoolean(AUTO_LOGIN, flag).commit();
	}

	public boolean isAutoLogin() {
		// Defaults to false, so auto-login stays off until it is explicitly enabled.
		return sharedPreferences.getBoolean(AUTO_LOGIN, false);
	}
	/**
	 * 设置患者ID
	 * @param patientId
	 */
	public void setPatientId(String patientId) {
		sharedPreferences.edit().putString(PATIENT_ID_STRING, patientId).commit();
	}

	/**
	 * 读取患者ID
	 */
	public String getPatientId() {
		// Unlike phone and password, the patient ID defaults to an empty string rather than null.
		// getHeadUrl() does the same.
		return sharedPreferences.getString(PATIENT_ID_STRING, "");
	}
	/**
	 * 保存头像
	 * @param headUrl
	 */
	public void setHeadUrl(String headUrl) {
		sharedPreferences.edit().putString(HEAD_URL, headUrl).commit();
	}

	/**
	 * 读取头像
	 */
	public String getHeadUrl() {
		return sharedPreferences.getString(HEAD_URL, "");
	}

	/**
	 * 保存手机端是否第一次安装此应用标记变量 true表示第一次 false表示非第一次
	 * 
	 * @param isFirstInstall
	 */
	public void setIsFirstInstall(boolean isFirstInstall) {
		sharedPreferences.edit().putBoolean(IS_FIRST_INSTALL, isFirstInstall)
				.commit();
	}

	/**
	 * 读取手机端是否第一次安装此应用标记变量 true表示第一次 false表示非第一次
	 */
	public boolean getIsFirstInstall() {
		// Defaults to true, so a fresh install reads as first install until the flag is set to
		// false.
		return sharedPreferences.getBoolean(IS_FIRST_INSTALL, true);
	}

	/**
	 * 得到设置是否接受全部消息
	 */
	public boolean isAccAllPush() {
		// Both push flags default to true, so notifications are accepted until the user turns them
		// off.
		return sharedPreferences.getBoolean(ACC_ALL_PUSH, true);
	}

	/**
	 * 得到设置是否接受单个消息
	 */
	public boolean isAccSingPush() {
		return sharedPreferences.getBoolean(ACC_SINGLE_PUSH, true);
	}

	/**
	 * 设置是否接受全部消息
	 */
	public void setAccAllPush(boolean accAll) {
		sharedPreferences.edit().putBoolean(ACC_ALL_PUSH, accAll).commit();
	}

	/**
	 * 设置是否接受单个消息
	 */
	public void setAccSingPush(boolean accSingle) {
		sharedPreferences.edit().putBoolean(ACC_SINGLE_PUSH, accSingle).commit();

	}
}
