/*
 * Covers the medical case flow against the in-process test server. A case with a photo is created
 * through NewCaseActivity, and the test checks both the row the server stored and the local
 * database copy. The case is then edited and deleted from CaseManageActivity. The JSONObject found
 * in the server store is kept across steps and reread after each action, because later server
 * changes show up on that same object.
 */
package com.brameria.doctoronlinepatient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.personal.casemanager.activity.CaseManageActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.activity.NewCaseActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CaseTest extends AppDriver {

	@Test
	public void createListEditAndDeleteACaseWithAPhoto() throws Exception {
		JSONObject user = newUser("pass1234");
		loginAs(user);
		NewCaseActivity create = open(NewCaseActivity.class);
		type(create, R.id.et_case_name, "高血压");
		type(create, R.id.et_age, "200");
		type(create, R.id.et_phone, user.getString("mobile"));
		type(create, R.id.et_symptom, "头晕");
		click(create, R.id.btn_submit);
		// An age of 200 fails validation, so the form stays open and the error toast is shown.
		assertEquals("年龄不合法", ShadowToast.getTextOfLatestToast());

		type(create, R.id.et_age, "56");
		GridView pics = (GridView) create.findViewById(R.id.gv_pics);
		// Grid slot 0 opens the picture source popup, and choosing the local picture button leads
		// into pickPhoto.
		pics.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_native_pic).performClick();
		pickPhoto(create, photo());
		// After one photo has been picked, the grid holds two cells.
		assertEquals(2, pics.getAdapter().getCount());
		click(create, R.id.btn_submit);
		waitForToast("病历添加成功");
		JSONObject stored = server.store.find("clinicals", "patienid", user.getString("id"));
		assertEquals("高血压", stored.getString("illnesname"));
		assertEquals(56, stored.getIntValue("age"));
		// The uploaded photo is stored as a link into the test server's files area.
		assertTrue(stored.getString("clinicalimg1").startsWith("http://127.0.0.1:18080/archiater/files/"));
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(create);
		// The local database keeps the case under the id the server assigned and lists it by the
		// user's mobile number.
		assertEquals(stored.getString("id"), db.getCaseList(db.getReadableDatabase(), user.getString("mobile")).get(0).id);

		ActivityController<CaseManageActivity> controller = Robolectric.buildActivity(CaseManageActivity.class).setup();
		CaseManageActivity manage = controller.get();
		ListView list = (ListView) manage.findViewById(R.id.lv_case);
		// The case list loads asynchronously, so the test waits until it shows exactly one row.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		NewCaseActivity edit = open(NewCaseActivity.class, shadowOf(manage).getNextStartedActivity());
		assertEquals("高血压", text(edit, R.id.et_case_name));
		((GridView) edit.findViewById(R.id.gv_pics)).performItemClick(null, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_native_pic).performClick();
		// Slot 1 gets a photo whose file disappears before it can be uploaded.
		pickPhotoThatGoesMissing(edit);
		type(edit, R.id.et_symptom, "头晕乏力");
		click(edit, R.id.btn_submit);
		waitForToast("病历修改成功");
		assertEquals("头晕乏力", stored.getString("symptom"));
		// The missing second photo leaves the first stored image link unchanged.
		assertTrue(stored.getString("clinicalimg1").startsWith("http://127.0.0.1:18080/archiater/files/"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitForToast("病历删除成功");
		// Deleting only flags the server row: the record stays in the store with deleted set to
		// true.
		assertTrue(stored.getBooleanValue("deleted"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
