/*
 * Tests the disease and medicine libraries against a local database and a fake server. Lists are
 * filtered as text is typed, rows open detail screens through intents that are captured and then
 * opened by hand, and collecting from a detail screen is sent to the server and shown again when
 * the screen is reopened. A letter side bar jumps the medicine list, and tapping the search box
 * shows the soft keyboard.
 */
package com.brameria.doctoronlinepatient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.activity.DiseaseInfoActivity;
import com.brameria.doctoronlinepatient.more.activity.MedicineInfo;
import com.brameria.doctoronlinepatient.more.activity.MedicineQueryActivity;
import com.brameria.doctoronlinepatient.more.activity.PrrtvActivity;

import org.junit.Before;
import org.junit.Test;

public class LibraryTest extends AppDriver {
	private JSONObject user;

	@Before
	public void loggedInWithDatabase() throws Exception {
		installDiseaseDatabase();
		user = newUser("pass1234");
		loginAs(user);
	}

	@Test
	public void diseaseLibraryFiltersOpensAndCollects() throws Exception {
		PrrtvActivity library = open(PrrtvActivity.class);
		ListView list = (ListView) library.findViewById(R.id.lv_disease);
		// The adapter is set later, so the wait checks it for null before counting the 7 diseases.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		type(library, R.id.et_search_condition, "血压");
		// Filtering runs at once as the text changes, leaving 1 match.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(library).getNextStartedActivity();
		assertEquals(DiseaseInfoActivity.class.getName(), opened.getComponent().getClassName());
		click(library, R.id.btn_search_clear);
		// Clearing the search restores all 7 rows.
		assertEquals(7, list.getAdapter().getCount());

		// The detail screen is created while offline, yet its name and description appear, so they
		// do not depend on a request.
		network(false);
		DiseaseInfoActivity disease = open(DiseaseInfoActivity.class, opened);
		// The network is back on before the collect click, which needs the server.
		network(true);
		Button stow = (Button) disease.findViewById(R.id.btn_stow);
		assertEquals("收藏", stow.getText().toString());
		assertEquals("高血压", text(disease, R.id.tv_disease_name));
		assertEquals("以体循环动脉血压持续升高为主要表现的慢性病。", text(disease, R.id.tv_describe));
		click(disease, R.id.ll_symptom_description);
		assertEquals(View.VISIBLE, disease.findViewById(R.id.tv_symptom_description).getVisibility());
		// Opening the symptom section hides the description, so only one section shows at a time.
		assertEquals(View.GONE, disease.findViewById(R.id.tv_describe).getVisibility());

		click(disease, R.id.btn_stow);
		waitForToast("操作成功");
		assertEquals("取消收藏", stow.getText().toString());
		DiseaseInfoActivity again = open(DiseaseInfoActivity.class, opened);
		Button stowAgain = (Button) again.findViewById(R.id.btn_stow);
		// A fresh screen learns the collected state later, so the label is awaited rather than
		// read at once.
		waitUntil(() -> "取消收藏".equals(stowAgain.getText().toString()));
	}

	@Test
	public void medicineQueryJumpsByLetterOpensAndCollects() throws Exception {
		MedicineQueryActivity query = open(MedicineQueryActivity.class);
		ListView list = (ListView) query.findViewById(R.id.lv_medicine);
		// All 5 medicines are shown at once, with no wait.
		assertEquals(5, list.getAdapter().getCount());
		View sideBar = query.findViewById(R.id.sideBar);
		// The bar is split into 26 equal letter slots; X is slot 23, so y = height × 23.5 / 26,
		// for example 470 when the height is 520.
		touch(sideBar, sideBar.getHeight() * (('X' - 'A') + 0.5f) / 26);
		assertEquals("X", text(query, R.id.tv_h_side));
		// Position 4 is the first medicine filed under X.
		assertEquals(4, list.getSelectedItemPosition());

		type(query, R.id.et_search_condition, "地平");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		MedicineInfo medicine = open(MedicineInfo.class, shadowOf(query).getNextStartedActivity());
		Button stow = (Button) medicine.findViewById(R.id.btn_stow);
		waitUntil(() -> "收藏".equals(stow.getText().toString()));
		assertEquals("硝苯地平缓释片", text(medicine, R.id.tv_title));
		assertEquals("钙通道阻滞剂，用于降血压。", text(medicine, R.id.tv_describe));
		click(medicine, R.id.btn_stow);
		waitForToast("操作成功");
		assertEquals("取消收藏", stow.getText().toString());
		// The collection stores the medicine's id, "5", with the patient's id.
		assertEquals("5", server.store.find("collections", "patienid", user.getString("id")).getString("itemid"));
	}

	@Test
	public void tappingTheSearchBoxShowsTheKeyboard() {
		MedicineQueryActivity query = open(MedicineQueryActivity.class);
		click(query, R.id.et_search_condition);
		InputMethodManager imm = (InputMethodManager) query.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only a click is made, so focusing the box alone must raise the keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	private static void touch(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point make a tap with no drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}
}
