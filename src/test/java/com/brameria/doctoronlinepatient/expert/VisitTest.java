/*
 * Exercises the visit flow against a fake server and a locally installed disease database. First,
 * paging through illnesses and departments, and unlocking a department with a remembered code.
 * Second, filling the symptom form, with an address wheel, an anamnesis screen and a photo, and
 * checking what the server stored. Third, a photo result arriving after the form was recreated.
 * formFor reaches the form the way a user does, by clicking a row in VisitActivity, so every form
 * test goes through the list first.
 */
package com.brameria.doctoronlinepatient.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.visit.activity.AnamnesisActivity;
import com.brameria.doctoronlinepatient.expert.visit.activity.RandomCaseActivity;
import com.brameria.doctoronlinepatient.expert.visit.activity.VisitActivity;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitTest extends AppDriver {
	/**
	 * Set fresh before every test, so each test works with a new account.
	 */
	private JSONObject user;

	@Before
	public void loggedInWithDatabase() throws Exception {
		installDiseaseDatabase();
		user = newUser("pass1234");
		loginAs(user);
	}

	@Test
	public void browseIllnessesAndDepartmentsAndOpenALockedDepartmentWithItsCode() throws Exception {
		VisitActivity visit = open(VisitActivity.class);
		ListView list = (ListView) visit.findViewById(R.id.lv_content);
		// The first page holds 10 rows; one load more brings it to 12.
		waitUntil(() -> rows(list) == 10);
		// The first load more is tried while offline, so only the later retry adds rows.
		loadMoreAfterAnOfflineTry(list);
		waitUntil(() -> rows(list) == 12);
		click(visit, R.id.tv_office);
		// Switching to departments replaces the list with 3 rows.
		waitUntil(() -> rows(list) == 3);
		click(visit, R.id.tv_disease);
		// Going back to illnesses starts again from the first page of 10, so paging has to reach
		// 12 a second time.
		waitUntil(() -> rows(list) == 10);
		loadMore(list);
		waitUntil(() -> rows(list) == 12);

		click(visit, R.id.tv_office);
		waitUntil(() -> rows(list) == 3);
		// Row 2 is a locked department, so the click raises a code dialog instead of opening the
		// form.
		list.performItemClick(null, 2, 2);
		AlertDialog code = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) code.findViewById(R.id.et_content)).setText("8866");
		((CheckBox) code.findViewById(R.id.cb_code)).setChecked(true);
		// The checked box makes the typed code persist, and the following click sends it.
		code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent form = waitForStart(visit, RandomCaseActivity.class);
		// The department id passed to the form is "12", and the saved code is read back under that
		// same 12.
		assertEquals("12", form.getStringExtra("officeid"));
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(visit);
		assertEquals("8866", db.getCode(db.getReadableDatabase(), -1, 12));
	}

	@Test
	public void fillTheFormForASymptomWithAnamnesisAndAPhoto() throws Exception {
		// Row 0 of the illness list opens a form whose first item is the onset-time question.
		RandomCaseActivity form = open(RandomCaseActivity.class, formFor(0));
		assertEquals("发病时间", text(form, R.id.tv_item1));
		click(form, R.id.btn_submit);
		// With every field empty, the first check to fail is the nickname, and its toast appears
		// at once.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		type(form, R.id.et_nick_name, "小张");
		type(form, R.id.et_age, "30");
		type(form, R.id.et_height, "172");
		type(form, R.id.et_weight, "65");
		type(form, R.id.et_phone, user.getString("mobile"));
		click(form, R.id.et_address);
		// Tapping the address opens a popup window of wheels rather than a keyboard.
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		drag(wheels.getContentView().findViewById(R.id.province));
		wheels.getContentView().findViewById(R.id.btn_save).performClick();
		// Saving after moving the province wheel by one item writes province and city, separated
		// by two spaces.
		assertEquals("广东  深圳", text(form, R.id.et_address));
		type(form, R.id.et_item1, "三天前");
		((RadioGroup) form.findViewById(R.id.rg_item2)).check(R.id.rb_yes);

		click(form, R.id.tv_anamnesis);
		// The started activity is not run, so its intent is taken, opened by hand, and its result
		// fed back with receiveResult.
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		AnamnesisActivity anamnesis = open(AnamnesisActivity.class, asked);
		assertEquals("过敏史", text(anamnesis, R.id.tv_anamnesis_2));
		// For this form the fourth anamnesis section stays hidden.
		assertEquals(View.GONE, anamnesis.findViewById(R.id.ll_anamnesis_4).getVisibility());
		type(anamnesis, R.id.et_anamnesis_2, "青霉素过敏");
		click(anamnesis, R.id.btn_submit);
		shadowOf(form).receiveResult(asked, shadowOf(anamnesis).getResultCode(), shadowOf(anamnesis).getResultIntent());

		click(form, R.id.iv_img_1);
		// The native picture button starts a pick, which pickPhoto then answers.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		pickPhoto(form, photo());
		type(form, R.id.et_img_1, "化验单");
		click(form, R.id.btn_submit);
		waitForToast("病情已提交，请等待医生回复");

		JSONObject record = server.store.find("visits", "patienid", user.getString("id"));
		assertEquals(1, record.getIntValue("type"));
		// Row 0 maps to disease "801", and type 1 is what the form stores for it.
		assertEquals("801", record.getString("diseaseid"));
		JSONObject content = record.getJSONObject("content");
		assertEquals("三天前", content.getString("content1"));
		// Checking rb_yes is stored as its label text, not as a flag.
		assertEquals("有", content.getString("content2"));
		assertEquals("化验单", content.getString("designation1"));
		// The photo is uploaded first, and only its URL under the server's files path is kept in
		// the record.
		assertTrue(content.getString("officeimg1").startsWith("http://127.0.0.1:18080/archiater/files/"));
		// The personal fields go into a separate basics record that the visit references by
		// basicsid.
		JSONObject basics = server.store.find("basics", "id", record.getString("basicsid"));
		assertEquals("广东  深圳", basics.getString("district"));
		assertEquals("青霉素过敏", basics.getString("anamnesis2"));
	}

	@Test
	public void aPhotoPickedWhileTheFormWasRecreatedFillsItsSlot() throws Exception {
		ActivityController<RandomCaseActivity> controller = Robolectric.buildActivity(RandomCaseActivity.class, formFor(0)).setup();
		click(controller.get(), R.id.iv_img_3);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		// The request code is read before recreate, because the result must be delivered to the
		// new instance with the old code.
		int request = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
		RandomCaseActivity form = controller.recreate().get();
		ImageView slot = (ImageView) form.findViewById(R.id.iv_img_3);
		// The reference to the empty drawable is kept so the check can tell a new object from the
		// same one.
		Drawable empty = slot.getDrawable();
		shadowOf(form).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// Lets any work queued while handling the result run before the drawable is compared.
		idle();
		assertNotSame(empty, slot.getDrawable());
	}

	/** The form VisitActivity opens for a row of the illness list. */
	private Intent formFor(int row) throws Exception {
		VisitActivity visit = open(VisitActivity.class);
		ListView list = (ListView) visit.findViewById(R.id.lv_content);
		waitUntil(() -> rows(list) == 10);
		// The click position is one past row, so row 0 clicks list position 1.
		list.performItemClick(null, row + 1, row + 1);
		return waitForStart(visit, RandomCaseActivity.class);
	}

	/** Turns a wheel on by one item. */
	private static void drag(View wheel) {
		long now = SystemClock.uptimeMillis();
		// The wheel height is taken as four item heights; with a height of 400, item is 100.
		float item = wheel.getHeight() / 4f;
		// Touching down at y 200 and moving to 90 drags 110 px upward, a little more than one
		// item, so the wheel settles one item further.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2 * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, item * 0.9f, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, item * 0.9f, 0));
	}
}
