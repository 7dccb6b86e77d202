/*
 * Exercises the personal area screens against the test server: profile editing with a new head
 * image, a password change followed by a fresh login, health logs with photos, comments,
 * favourites and logout. Each test first installs the disease database and logs in a new user. The
 * user's JSONObject is the row the server keeps, so server-side changes can be asserted on it
 * directly. Rows for comments and favourites are written straight into the server store through
 * insert, under the store's lock, before the screen that lists them is opened.
 */
package com.brameria.doctoronlinepatient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.CaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertInfoActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.activity.DiseaseInfoActivity;
import com.brameria.doctoronlinepatient.more.activity.MedicineInfo;
import com.brameria.doctoronlinepatient.more.bean.Medicine;
import com.brameria.doctoronlinepatient.personal.activity.AddHealthLogActivity;
import com.brameria.doctoronlinepatient.personal.activity.BaseInfoActivity;
import com.brameria.doctoronlinepatient.personal.activity.ChangePwdActivity;
import com.brameria.doctoronlinepatient.personal.activity.HealthLogActivity;
import com.brameria.doctoronlinepatient.personal.activity.MyCommentActivity;
import com.brameria.doctoronlinepatient.personal.activity.MyFavoriteActivity;
import com.brameria.doctoronlinepatient.personal.activity.PersonalActivity;
import com.brameria.doctoronlinepatient.util.CrcUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PersonalTest extends AppDriver {
	private JSONObject user;

	@Before
	public void loggedIn() throws Exception {
		// The disease database is installed before login, ahead of any screen that lists diseases.
		installDiseaseDatabase();
		user = newUser("pass1234");
		loginAs(user);
	}

	@Test
	public void seeAndEditTheProfileWithANewHeadImage() throws Exception {
		BaseInfoActivity profile = open(BaseInfoActivity.class);
		// Profile data arrives asynchronously, so the test waits for the name field before reading
		// other fields.
		waitUntil(() -> "张三".equals(text(profile, R.id.et_name)));
		assertEquals("30", text(profile, R.id.et_age));
		type(profile, R.id.et_nick_name, "阿三");
		type(profile, R.id.et_age, "31");
		((RadioGroup) profile.findViewById(R.id.rg_sex)).check(R.id.rb_female);
		click(profile, R.id.et_address);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View province = wheels.getContentView().findViewById(R.id.province);
		long now = SystemClock.uptimeMillis();
		// Drags the province wheel upward from its middle by 1.1 quarters of its height. For a 400
		// px wheel, the finger goes from 200 to 90.
		province.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, province.getHeight() / 2f, 0));
		province.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, province.getHeight() / 2f - province.getHeight() / 4f * 1.1f, 0));
		province.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, province.getHeight() / 2f - province.getHeight() / 4f * 1.1f, 0));
		wheels.getContentView().findViewById(R.id.btn_save).performClick();
		// The chosen region shows two spaces between province and city.
		assertEquals("广东  深圳", text(profile, R.id.et_address));
		click(profile, R.id.iv_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		pickPhoto(profile, photo());
		click(profile, R.id.btn_submit);
		waitForToast("个人资料保存成功");
		// The user object is the server's row, so the saved profile can be read from it.
		assertEquals("阿三", user.getString("nickname"));
		assertEquals("31", user.getString("age"));
		assertEquals("1", user.getString("sex"));
		assertEquals("广东  深圳", user.getString("address"));
		assertTrue(user.getString("head").startsWith("http://127.0.0.1:18080/archiater/files/"));
		String head = user.getString("head");
		click(profile, R.id.iv_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		// A head photo whose file vanishes before upload must not replace the existing head.
		pickPhotoThatGoesMissing(profile);
		click(profile, R.id.btn_submit);
		waitForToast("个人资料保存成功");
		assertEquals(head, user.getString("head"));
	}

	@Test
	public void changeThePasswordAndLogInWithTheNewOne() throws Exception {
		ChangePwdActivity change = open(ChangePwdActivity.class);
		type(change, R.id.et_old_password, "wrong123");
		type(change, R.id.et_new_password, "next5678");
		type(change, R.id.et_new_password_confirm, "next5678");
		click(change, R.id.btn_submit);
		// The server refuses a wrong old password, and the test expects the error toast.
		waitForToast("原密码错误");
		type(change, R.id.et_old_password, "pass1234");
		click(change, R.id.btn_submit);
		// A successful change leads to the login screen, and the server keeps the MD5 of the new
		// password.
		waitForStart(change, LoginActivity.class);
		assertEquals(CrcUtil.MD5("next5678"), user.getString("password"));

		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_account, user.getString("mobile"));
		type(login, R.id.et_login_password, "next5678");
		click(login, R.id.btn_login);
		// Logging in with the new password succeeds.
		waitForToast("登录成功");
	}

	@Test
	public void writeEditAndDeleteAHealthLogWithAPhoto() throws Exception {
		ActivityController<HealthLogActivity> controller = Robolectric.buildActivity(HealthLogActivity.class).setup();
		HealthLogActivity logs = controller.get();
		click(logs, R.id.btn_new_one);
		AddHealthLogActivity write = open(AddHealthLogActivity.class, waitForStart(logs, AddHealthLogActivity.class));
		type(write, R.id.et_title, "血压记录");
		type(write, R.id.et_content, "今天血压130/85。");
		GridView pics = (GridView) write.findViewById(R.id.gv_pics);
		pics.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		pickPhoto(write, photo());
		click(write, R.id.btn_submit);
		// Health logs use the same success toast text as cases.
		waitForToast("病历添加成功");
		JSONObject stored = server.store.find("readmes", "patienid", user.getString("id"));
		String photoUrl = stored.getString("healthlimg1");
		// The uploaded photo can be fetched over HTTP right after saving.
		assertEquals(200, status(photoUrl));

		// The log list reloads on resume and shows the saved entry at position 1.
		controller.pause().resume();
		ListView list = (ListView) logs.findViewById(R.id.lv_health_log);
		waitUntil(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		AddHealthLogActivity edit = open(AddHealthLogActivity.class, waitForStart(logs, AddHealthLogActivity.class));
		assertEquals("血压记录", text(edit, R.id.et_title));
		GridView editPics = (GridView) edit.findViewById(R.id.gv_pics);
		// Long-pressing photo 0 and confirming removes it from the log.
		editPics.getOnItemLongClickListener().onItemLongClick(editPics, null, 0, 0);
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		editPics.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		// Slot 0 then gets a photo whose file goes missing, so no new image reaches the server.
		pickPhotoThatGoesMissing(edit);
		type(edit, R.id.et_title, "血压记录（更新）");
		click(edit, R.id.btn_submit);
		waitForToast("病历修改成功");
		assertEquals("血压记录（更新）", stored.getString("title"));
		assertNull(stored.getString("healthlimg1"));
		// With the photo removed, the stored image field is empty and the old file answers 404.
		assertEquals(404, status(photoUrl));

		controller.pause().resume();
		waitUntil(() -> rows(list) == 1 && "血压记录（更新）".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_title)));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitForToast("病历删除成功");
		// Deleting a health log removes the server row entirely.
		assertNull(server.store.find("readmes", "patienid", user.getString("id")));
	}

	@Test
	public void myCommentsOpenTheItemEachWasMadeOn() throws Exception {
		comment("case", 302, "很有帮助");
		comment("health", 105, "学习了");
		MyCommentActivity mine = open(MyCommentActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_my_comment);
		waitUntil(() -> rows(list) == 2);
		// The case comment sits at position 2 and shows the title of case 302.
		assertEquals("慢性胃炎的规范治疗", text(list.getAdapter().getView(2, null, list), R.id.tv_title));
		list.performItemClick(null, 2, 2);
		Intent opened = waitForStart(mine, CaseActivity.class);
		// Clicking the comment starts CaseActivity with the case passed as a serializable extra.
		assertEquals("慢性胃炎的规范治疗", ((DoctorCase) opened.getSerializableExtra("doctorcase")).title);
	}

	@Test
	public void favouriteDoctorsMedicinesAndDiseasesOpenTheirPages() throws Exception {
		// Doctors 21 through 31 make eleven favourites, one more than the first page of ten.
		for (int doctor = 21; doctor <= 31; doctor++) {
			collect("doctorid", doctor);
		}
		collect("medicineid", 5);
		collect("illnessid", 3);
		ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
		MyFavoriteActivity favourites = controller.get();
		ListView list = (ListView) favourites.findViewById(R.id.lv_collect);
		waitUntil(() -> rows(list) == 10);
		loadMoreAfterAnOfflineTry(list);
		waitUntil(() -> rows(list) == 11);
		click(favourites, R.id.btn_medicine);
		// Waiting for a tv_name view makes sure the medicine layout has replaced the doctor rows.
		waitUntil(() -> rows(list) == 1 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name) != null);
		assertEquals("硝苯地平缓释片", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		list.performItemClick(null, 1, 1);
		assertEquals("硝苯地平缓释片", ((Medicine) waitForStart(favourites, MedicineInfo.class).getSerializableExtra("Medicine")).names);

		click(favourites, R.id.btn_illness);
		waitUntil(() -> rows(list) == 1 && "高血压".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_name)));
		list.performItemClick(null, 1, 1);
		waitForStart(favourites, DiseaseInfoActivity.class);

		click(favourites, R.id.btn_doctor);
		// Back on the doctor tab, the list starts again at ten rows, and loadMore brings in the
		// eleventh.
		waitUntil(() -> rows(list) == 10 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_realname) != null);
		loadMore(list);
		waitUntil(() -> rows(list) == 11);
		list.performItemClick(null, 1, 1);
		waitForStart(favourites, ExpertInfoActivity.class);

		synchronized (server.store) {
			// The doctor favourites are removed under the store's lock, and the later resume is
			// expected to reload the tab and show none.
			server.store.table("collections").removeIf(row -> "doctorid".equals(row.getString("kind")) && user.getString("id").equals(row.getString("patienid")));
		}
		controller.pause().resume();
		waitUntil(() -> rows(list) == 0);
	}

	@Test
	public void logOutFromThePersonalTab() {
		PersonalActivity personal = openTab(PersonalActivity.class);
		click(personal, R.id.btn_logout);
		// Logging out clears the stored patient id.
		assertNull(SoftApplication.softApplication.getPid());
	}

	/**
	 * Inserts a comment for the user. The day part of instime is one more than the number of
	 * comments already stored, so each comment gets a later day, for up to nine comments.
	 */
	private void comment(String target, int targetId, String content) {
		JSONObject row = new JSONObject();
		row.put("target", target);
		row.put("targetid", targetId);
		row.put("patienid", user.getIntValue("id"));
		row.put("content", content);
		row.put("instime", "2014-06-0" + (server.store.all("comments", "patienid", user.getString("id")).size() + 1) + " 10:00:00");
		insert("comments", row);
	}

	/**
	 * Favourites store both the patient id and the item id as strings.
	 */
	private void collect(String kind, int id) {
		JSONObject row = new JSONObject();
		row.put("patienid", user.getString("id"));
		row.put("kind", kind);
		row.put("itemid", String.valueOf(id));
		insert("collections", row);
	}

	private void insert(String table, JSONObject row) {
		synchronized (server.store) {
			server.store.insert(table, row);
		}
	}

	/**
	 * Opens a connection and returns its HTTP status code, which the tests use to tell whether an
	 * uploaded file still exists.
	 */
	private static int status(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return connection.getResponseCode();
	}
}
