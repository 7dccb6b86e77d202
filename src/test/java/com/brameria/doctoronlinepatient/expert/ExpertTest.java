/*
 * Tests the expert tab and the doctor screens: the home ad pager and its buttons, department
 * search with paging, a profile's rating, collect, comments and cases, and booking phone or online
 * consultations. Booking tests move the clock to about 06:00 by swapping the default time zone and
 * the zone of the app's shared DateUtil formats, and clockBack restores both after every test.
 * Profiles are always reached through a department's doctor list, so their intents match what the
 * app builds.
 */
package com.brameria.doctoronlinepatient.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.activity.ExpertActivity;
import com.brameria.doctoronlinepatient.expert.adapter.AdPageAdapter;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.DepartmentExpertActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertCaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertCommentActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertInfoActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.InquiryActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.PayOrderActivity;
import com.brameria.doctoronlinepatient.expert.visit.activity.VisitActivity;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.DateUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExpertTest extends AppDriver {
	/**
	 * Captured when the class loads, before any test changes the default zone, so clockBack can
	 * put it back.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@Test
	public void homeShowsTheFreeConsultDaysAndOpensItsScreens() throws Exception {
		ExpertActivity home = open(ExpertActivity.class);
		AdPageAdapter pages = (AdPageAdapter) ((ViewPager) home.findViewById(R.id.vp_ad)).getAdapter();
		// The pages fill in asynchronously; once the first has its text, the others are checked
		// directly.
		waitUntil(() -> "张伟".equals(text(pages.getPageList().get(0), R.id.tv_doctor_name)));
		assertEquals("明日专家义诊公告", text(pages.getPageList().get(1), R.id.tv_announcement));
		assertEquals("刘洋", text(pages.getPageList().get(2), R.id.tv_doctor_name));
		assertEquals("后天免费咨询", text(pages.getPageList().get(2), R.id.tv_title));
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad);
		int first = pager.getCurrentItem();
		// A drag from x 20 to 300 in 20-pixel steps with rising times is a rightward swipe, which
		// moves to the previous page. A second of idle time lets the page settle.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 50, 0));
		for (int x = 40; x <= 300; x += 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 300, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(first - 1, pager.getCurrentItem());

		// Each button is clicked and its started screen read. Consult needs a login, so it opens
		// the login screen until a user logs in.
		assertEquals(VisitActivity.class.getName(), started(home, R.id.tv_visit));
		assertEquals(InquiryActivity.class.getName(), started(home, R.id.tv_inquiry));
		assertEquals(LoginActivity.class.getName(), started(home, R.id.tv_consult));
		loginAs(newUser("pass1234"));
		click(home, R.id.tv_consult);
		waitForStart(home, ConsultActivity.class);
	}

	@Test
	public void signedConsultFindsADepartmentAndSearchesItsDoctors() throws Exception {
		InquiryActivity inquiry = open(InquiryActivity.class);
		GridView grid = (GridView) inquiry.findViewById(R.id.gv_category);
		// Three departments arrive first; typing the search text below filters them to one.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		click(inquiry, R.id.rl_search_bar);
		// Tapping the search bar must raise the soft keyboard.
		assertTrue(shadowOf((InputMethodManager) inquiry.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		type(inquiry, R.id.et_search_condition, "心血管");
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);

		// The grid click at position 0, made with no view, started the department's doctor list,
		// which is opened from that intent.
		DepartmentExpertActivity doctors = open(DepartmentExpertActivity.class, shadowOf(inquiry).getNextStartedActivity());
		ListView list = (ListView) doctors.findViewById(R.id.lv_dep_exp);
		// The first page holds 10 doctors; loading more after an offline try adds the remaining 2.
		waitUntil(() -> rows(list) == 10);
		loadMoreAfterAnOfflineTry(list);
		waitUntil(() -> rows(list) == 12);
		click(doctors, R.id.rl_search_bar);
		// A second of idle time lets the search dialog show before its fields are reached.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_search)).setText("张");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_search).performClick();
		// The search restarts the list at a page of 10, and one more load adds 1.
		waitUntil(() -> rows(list) == 10);
		loadMore(list);
		waitUntil(() -> rows(list) == 11);
		// Every name at positions 1 to 11 must start with the searched text.
		for (int row = 1; row <= 11; row++) {
			assertTrue(text(list.getAdapter().getView(row, null, list), R.id.tv_realname).startsWith("张"));
		}
	}

	@Test
	public void aDoctorsProfileRatingCommentsCasesAndCollect() throws Exception {
		loginAs(newUser("pass1234"));
		ExpertInfoActivity profile = open(ExpertInfoActivity.class, profileOf(21));
		assertEquals("张伟", text(profile, R.id.tv_doctor_name));
		assertEquals("主任医师/心血管内科", text(profile, R.id.tv_identity));
		waitUntil(() -> " 好评率：83%".equals(text(profile, R.id.tv_rate)));
		Button stow = (Button) profile.findViewById(R.id.btn_stow);
		// Collect is toggled twice and polled after each answer, so the doctor ends in the state
		// it started in.
		waitUntil(() -> "收藏".equals(stow.getText().toString()));
		click(profile, R.id.btn_stow);
		waitUntil(() -> "取消收藏".equals(stow.getText().toString()));
		click(profile, R.id.btn_stow);
		waitUntil(() -> "收藏".equals(stow.getText().toString()));

		click(profile, R.id.tv_rate);
		ExpertCommentActivity comments = open(ExpertCommentActivity.class, shadowOf(profile).getNextStartedActivity());
		// The count text reflects 12 ratings, of which the first page shows 10.
		assertEquals("12人评分", text(comments, R.id.tv_total_count));
		ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		waitUntil(() -> rows(list) == 10);
		loadMoreAfterAnOfflineTry(list);
		waitUntil(() -> rows(list) == 12);
		// The new review is added under the store's lock. A pull to refresh must reload one page
		// of 10 with it at position 1, and finally removes it so the stored count goes back to 12.
		JSONObject review = new JSONObject();
		review.put("doctorid", 21);
		review.put("starlevel", 5);
		review.put("content", "刚刚的评价");
		review.put("instime", "2014-06-01 12:00:00");
		synchronized (server.store) {
			server.store.insert("reviews", review);
		}
		try {
			pullToRefresh(list);
			waitUntil(() -> rows(list) == 10 && "刚刚的评价".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_content)));
		} finally {
			synchronized (server.store) {
				server.store.table("reviews").remove(review);
			}
		}

		// The case list pages the same way: 10 rows, then 11 after loading more.
		click(profile, R.id.btn_expert_case);
		ExpertCaseActivity cases = open(ExpertCaseActivity.class, shadowOf(profile).getNextStartedActivity());
		ListView caseList = (ListView) cases.findViewById(R.id.lv_expert_case);
		waitUntil(() -> rows(caseList) == 10);
		loadMore(caseList);
		waitUntil(() -> rows(caseList) == 11);
	}

	@Test
	public void bookAPhoneConsultationForAFreeHalfHour() throws Exception {
		// Pins the clock so dates below are computed in the same shifted zone the app uses.
		clockReadsSixInTheMorning();
		JSONObject user = newUser("pass1234");
		loginAs(user);
		ExpertInfoActivity profile = open(ExpertInfoActivity.class, profileOf(21));
		idleFor(profile);
		click(profile, R.id.btn_phone_consult);
		// btn_next moves the popup to the next day, so the booked date is tomorrow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_next).performClick();
		GridView slots = (GridView) popup.findViewById(R.id.gr_time);
		// Position 4 of the slot grid is the 10:00 slot.
		View tenOClock = slots.getAdapter().getView(4, null, slots);
		assertEquals("10:00", ((TextView) tenOClock).getText().toString());
		assertTrue(tenOClock.isEnabled());
		slots.performItemClick(tenOClock, 4, 4);
		Bundle order = waitForStart(profile, PayOrderActivity.class).getBundleExtra("order_info");
		// Tomorrow is now plus 86,400,000 ms, formatted with the app's date format, which already
		// reads the shifted zone.
		String tomorrow = DateUtil.yyyyMMdd.format(new Date(System.currentTimeMillis() + 86400000L));
		assertEquals(1, order.getInt("orderType"));
		assertEquals(tomorrow, order.getString("appointmentdate"));
		assertEquals("10:00", order.getString("appointmenttime"));
		// The stored order joins date and time with seconds and carries the phone price of 50.
		JSONObject stored = server.store.find("orders", "id", order.getString("orderid"));
		assertEquals(tomorrow + " 10:00:00", stored.getString("appointmenttime"));
		assertEquals("50", stored.getString("money"));

		// Reopened, the popup is back on today, so the slot at position 2 books today.
		click(profile, R.id.btn_phone_consult);
		slots = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gr_time);
		View nineOClock = slots.getAdapter().getView(2, null, slots);
		slots.performItemClick(nineOClock, 2, 2);
		order = waitForStart(profile, PayOrderActivity.class).getBundleExtra("order_info");
		assertEquals(DateUtil.yyyyMMdd.format(new Date()), order.getString("appointmentdate"));
	}

	@Test
	public void theBookingPopupOpensOnTheFirstBookableDayAndOffersOnlyAnsweredHours() throws Exception {
		clockReadsSixInTheMorning();
		loginAs(newUser("pass1234"));
		ExpertInfoActivity profile = open(ExpertInfoActivity.class, profileOf(22));
		idleFor(profile);
		// The profile does not consume the volume-up key.
		assertFalse(profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(profile, R.id.btn_phone_consult);
		GridView slots = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gr_time);
		// For doctor 22 the popup opens on its first bookable day, two days ahead, and the slot at
		// position 2 is enabled there.
		View nineOClock = slots.getAdapter().getView(2, null, slots);
		assertTrue(nineOClock.isEnabled());
		slots.performItemClick(nineOClock, 2, 2);
		String firstDay = DateUtil.yyyyMMdd.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		assertEquals(firstDay, waitForStart(profile, PayOrderActivity.class).getBundleExtra("order_info").getString("appointmentdate"));

		// The profile intent is built online, then the profile opens while offline; back online,
		// the 10:00 slot stays disabled because no hours were answered.
		Intent offline = profileOf(21);
		network(false);
		profile = open(ExpertInfoActivity.class, offline);
		network(true);
		click(profile, R.id.btn_phone_consult);
		slots = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gr_time);
		assertFalse(slots.getAdapter().getView(4, null, slots).isEnabled());
	}

	/** Moves the phone's clock (the zone that Calendar and the app's date formats read) to about 06:00. */
	private static void clockReadsSixInTheMorning() {
		// minuteOfDay is the UTC minute of the day. offset brings it to 360 (06:00) modulo 1440
		// and keeps it within -720..719; adding 1440 keeps Java's % from going negative. Example:
		// at 20:30 UTC, m = 1230, (360 - 1230 + 2160) % 1440 - 720 = 570, and 1230 + 570 = 1800,
		// which is 360 modulo 1440. Seconds are left as they are.
		long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
		long offset = (360 - minuteOfDay + 1440 + 720) % 1440 - 720;
		// A fixed offset with no daylight rule, so the shift holds all day.
		TimeZone six = new SimpleTimeZone((int) offset * 60000, "six");
		TimeZone.setDefault(six);
		// The app's formats keep the zone they were created with, so changing the default alone
		// would not reach them.
		setZone(six);
	}

	@After
	public void clockBack() {
		TimeZone.setDefault(ZONE);
		setZone(ZONE);
	}

	private static void setZone(TimeZone zone) {
		// Every shared DateUtil format the app reads must be listed here, or it keeps the old
		// zone.
		for (SimpleDateFormat format : new SimpleDateFormat[] { DateUtil.yyyyMMdd, DateUtil.HHmm, DateUtil.MMdd, DateUtil.MMdd_HHmm, DateUtil.yyyy_MM_dd_HHmmss, DateUtil.yyyyMMdd_HHmmss }) {
			format.setTimeZone(zone);
		}
	}

	@Test
	public void askTheDoctorOnlineFromTheProfile() throws Exception {
		loginAs(newUser("pass1234"));
		ExpertInfoActivity profile = open(ExpertInfoActivity.class, profileOf(22));
		idleFor(profile);
		click(profile, R.id.btn_pic_consult);
		Intent pay = waitForStart(profile, PayOrderActivity.class);
		// Online consultation creates order type 0, and the order is already on the server before
		// payment.
		assertEquals(0, pay.getBundleExtra("order_info").getInt("orderType"));
		assertNotNull(server.store.find("orders", "id", pay.getBundleExtra("order_info").getString("orderid")));
	}

	/** The profile screen's intent for a doctor, as the department's doctor list builds it. */
	private static Intent profileOf(int doctorId) throws Exception {
		// Doctor 21 maps to department 11 and any other doctor to 12. Position 1 of the list is
		// clicked, and the intent it starts is returned.
		DepartmentExpertActivity doctors = open(DepartmentExpertActivity.class, new Intent().putExtra("department", department(doctorId == 21 ? 11 : 12)));
		ListView list = (ListView) doctors.findViewById(R.id.lv_dep_exp);
		waitUntil(() -> rows(list) > 0);
		list.performItemClick(null, 1, 1);
		return shadowOf(doctors).getNextStartedActivity();
	}

	private static com.brameria.doctoronlinepatient.expert.visit.bean.Department department(int id) {
		com.brameria.doctoronlinepatient.expert.visit.bean.Department department = new com.brameria.doctoronlinepatient.expert.visit.bean.Department();
		department.id = id;
		return department;
	}

	/** Waits until the profile's start-up requests (rating, collect state, phone hours) are answered. */
	private static void idleFor(Activity activity) throws Exception {
		// Polls until the latest dialog no longer shows.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String started(Activity activity, int id) {
		// Clicks, then returns the class name of the next started activity, consuming that start.
		click(activity, id);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
