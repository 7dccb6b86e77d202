/*
 * Process-wide state: onCreate publishes the instance in a static field, fills an AppInfo with
 * server address, version, OS and device identifiers, and derives the callback and signing
 * addresses from the server address. Screens read AppInfo and the logged-in patient id and profile
 * through the getters. getAuthJsonObject combines AppInfo with a uid into an auth JSON string.
 * quit finishes every activity held in the static list and then kills the process.
 */
package com.brameria.doctoronlinepatient.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.alipay.Constant;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.config.AppInfo;
import com.brameria.doctoronlinepatient.util.CrcUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局信息:业务参数、登录的患者ID和资料
 */
public class SoftApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null until the Application starts; HttpRequestAsyncTask reads
	 * AppInfo through it.
	 */
	public static SoftApplication softApplication;
	public static List<Activity> unDestroyActivityList = new ArrayList<Activity>();
	/** 正在下载新版本 */
	public volatile boolean isAppUpgrading;

	private AppInfo appInfo;
	private String pid;
	private PatientUser userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		softApplication = this;
		appInfo = new AppInfo();
		appInfo.serverAddress = getString(R.string.server_address);
		appInfo.appVersionCode = getAppVersionCode();
		appInfo.ver = "1.0";
		appInfo.crc = "";
		appInfo.api_user = "";
		appInfo.api_pwd = "";
		appInfo.appKey = "";
		appInfo.sourceId = "";
		appInfo.uid = "";
		appInfo.os = "android";
		appInfo.osVersion = Build.VERSION.RELEASE;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId and getSubscriberId can throw SecurityException without the phone-state
			// permission; the catch then leaves imei and imsi null.
			appInfo.imei = tm.getDeviceId();
			appInfo.imsi = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both paths are appended to serverAddress with no separator, so the configured
		// server_address must end with one.
		Constant.CALL_BACK_URL = appInfo.serverAddress + "servlet/callback";
		Constant.GET_SIGN_URL = appInfo.serverAddress + "servlet/RSATrade";
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public PatientUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(PatientUser userInfo) {
		this.userInfo = userInfo;
	}

	public int getAppVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// 0 stands for an unknown version when the package lookup fails.
			return 0;
		}
	}

	/**
	 * 请求的auth参数:业务参数及以crc为key的签名
	 */
	public String getAuthJsonObject(String uid) {
		JSONObject auth = new JSONObject();
		auth.put("uid", uid);
		auth.put("imei", appInfo.imei);
		auth.put("imsi", appInfo.imsi);
		auth.put("os", appInfo.os);
		auth.put("osVersion", appInfo.osVersion);
		auth.put("ver", appInfo.ver);
		auth.put("appVersionCode", appInfo.appVersionCode);
		auth.put("sourceId", appInfo.sourceId);
		auth.put("appKey", appInfo.appKey);
		auth.put("api_user", appInfo.api_user);
		try {
			// crc is the MD5 of the uid followed by appInfo.crc; if MD5 throws, the returned JSON
			// has no crc key.
			auth.put("crc", CrcUtil.MD5(uid + appInfo.crc));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return auth.toString();
	}

	/**
	 * 退出应用
	 */
	public void quit() {
		for (Activity activity : unDestroyActivityList) {
			activity.finish();
		}
		// Every activity gets its finish call before the list is emptied and killProcess ends the
		// app process.
		unDestroyActivityList.clear();
		Process.killProcess(Process.myPid());
	}
}
