/*
 * Drives the share tab's news, expert-case and patient-report lists, plus the news, report and
 * case screens, against the server's store. The tab test walks news paging, pull-to-refresh and
 * search. The next switches to cases and reports and opens a case. The last two check that picture
 * pagers give one page per URL and end their timer threads when their screens are destroyed.
 * newsIntent is shared with CommentTest, and the text helpers read list rows offset past any
 * header views.
 */
package com.brameria.doctoronlinepatient.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.CaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.share.activity.HealthConsultActivity;
import com.brameria.doctoronlinepatient.share.activity.HealthLogActivity;
import com.brameria.doctoronlinepatient.share.activity.ShareActivity;
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppDriver {

	@Test
	public void healthNewsPagesRefreshesAndSearches() throws Exception {
		ShareActivity share = openTab(ShareActivity.class);
		ListView list = (ListView) share.findViewById(R.id.lv_share);
		// The first page holds 10 rows.
		waitUntil(() -> rows(list) == 10);
		assertEquals("运动前要热身", title(list, 0));
		View pictured = list.getAdapter().getView(1, null, list);
		NetWorkImageView picture = (NetWorkImageView) pictured.findViewById(R.id.niv_health_news);
		// Row 1 has a picture: wait until its loaded image replaces the default_avatar
		// placeholder.
		waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
		// Reusing row 1's view for row 2 must put the placeholder back, so the old picture does
		// not linger.
		list.getAdapter().getView(2, pictured, list);
		assertEquals(R.drawable.default_avatar, shadowOf(picture.getDrawable()).getCreatedFromResId());
		loadMoreAfterAnOfflineTry(list);
		// 10 + 2: the next page adds the last two items, and pulling to refresh goes back to the
		// first 10.
		waitUntil(() -> rows(list) == 12);
		assertEquals("春季如何预防流感", title(list, 11));
		pullToRefresh(list);
		waitUntil(() -> rows(list) == 10);

		share.getParent().findViewById(R.id.btn_search).performClick();
		// Gives the search dialog time to appear by running everything the main looper has due
		// within the next second.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditText word = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_search);
		word.setText("健康提示");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_search).performClick();
		// The count was already 10 before the search, so the wait also needs the first title to
		// match.
		waitUntil(() -> rows(list) == 10 && "运动前要热身".equals(title(list, 0)));
		loadMore(list);
		// The search results total 11 (10 + 1).
		waitUntil(() -> rows(list) == 11);
		assertEquals("高血压患者的饮食建议", title(list, 10));
		pullToRefresh(list);
		waitUntil(() -> rows(list) == 10);
		loadMore(list);
		// 12 matches the unfiltered list rather than the 11 search results, so the refresh is
		// expected to have dropped the search word.
		waitUntil(() -> rows(list) == 12);
	}

	@Test
	public void expertCasesAndPatientReportsOpenTheirItems() throws Exception {
		ShareActivity share = openTab(ShareActivity.class);
		ListView list = (ListView) share.findViewById(R.id.lv_share);
		click(share, R.id.btn_doctor_case);
		// The count may still be 10 from the news, so the wait also needs a row with tv_author to
		// show the case rows have arrived.
		waitUntil(() -> rows(list) == 10 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_author) != null);
		assertEquals("2型糖尿病的生活方式干预", text(list, 0, R.id.tv_title));
		assertEquals("作者：陈静", text(list, 0, R.id.tv_author));
		list.performItemClick(null, 2, 2);
		Intent opened = shadowOf(share).getNextStartedActivity();
		// The started intent carries the DoctorCase under doctorcase, the same key CaseActivity is
		// opened with in CommentTest.
		assertEquals("慢性胃炎的规范治疗", ((com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase) opened.getSerializableExtra("doctorcase")).title);

		// A report with an empty time and content is added under the store lock, for the report
		// list to include as a third row.
		JSONObject untimed = JSONObject.parseObject("{\"patienid\":1002,\"title\":\"无时间\",\"content\":\"\",\"instime\":\"\"}");
		synchronized (server.store) {
			server.store.insert("readmes", untimed);
		}
		try {
			click(share, R.id.btn_patient_self);
			waitUntil(() -> rows(list) == 3);
		} finally {
			synchronized (server.store) {
				server.store.table("readmes").remove(untimed);
			}
		}
		assertEquals("胃炎调理心得", text(list, 0, R.id.tv_title));
		assertEquals("作者：老王", text(list, 0, R.id.tv_author));
		View timed = list.getAdapter().getView(1, null, list);
		// Raw position 3, drawn into a view made for position 1, must show an empty time instead
		// of keeping the earlier one.
		assertEquals("", text(list.getAdapter().getView(3, timed, list), R.id.tv_instime));
	}

	@Test
	public void picturePagersStopTurningWhenTheirScreenCloses() throws Exception {
		// Every screen gets picture URLs for its pager; the report and the case repeat one URL for
		// both pictures.
		PatientReadme readme = new PatientReadme();
		readme.healthlimg1 = "http://127.0.0.1:18080/archiater/files/readme1.png";
		readme.healthlimg2 = readme.healthlimg1;
		DoctorCase item = new DoctorCase();
		item.doctorimg1 = readme.healthlimg1;
		item.doctorimg2 = readme.healthlimg1;
		ActivityController<?>[] screens = { Robolectric.buildActivity(HealthConsultActivity.class, newsIntent(112, "运动前要热身")).setup(),
				Robolectric.buildActivity(HealthLogActivity.class, new Intent().putExtra("healthLog", readme)).setup(),
				Robolectric.buildActivity(CaseActivity.class, new Intent().putExtra("doctorcase", item)).setup() };
		// One timer thread per screen once all three are set up.
		assertEquals(3, timerThreads());
		for (ActivityController<?> screen : screens) {
			// The usual close order; afterwards the wait requires every timer thread to have
			// ended.
			screen.pause().stop().destroy();
		}
		waitUntil(() -> timerThreads() == 0);
	}

	@Test
	public void healthNewsShowsItsTextImagesAndFirstComments() throws Exception {
		HealthConsultActivity detail = open(HealthConsultActivity.class, newsIntent(112, "运动前要热身"));
		assertEquals("健康快讯", text(detail, R.id.tv_title));
		assertEquals("运动前要热身", text(detail, R.id.tv_case_title));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_ad);
		// One page for each of newsIntent's three picture URLs.
		assertEquals(3, pager.getAdapter().getCount());
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() >= 1);
	}

	/**
	 * Package-visible so CommentTest can open the same kind of news item. Only the id and title
	 * vary; the text and the three picture URLs are fixed.
	 */
	static Intent newsIntent(int id, String title) {
		HealthConsult news = new HealthConsult();
		news.id = id;
		news.title = title;
		news.content = "健康提示：热身可以减少运动损伤。";
		news.source = "运动医学";
		news.healthimg1 = "http://127.0.0.1:18080/archiater/files/news1.png";
		news.healthimg2 = "http://127.0.0.1:18080/archiater/files/news2.png";
		news.healthimg3 = "http://127.0.0.1:18080/archiater/files/news3.png";
		return new Intent().putExtra("healthConsult", news);
	}

	private static String title(ListView list, int row) {
		return text(list, row, R.id.health_title);
	}

	/**
	 * With header views, ListView.getAdapter returns a wrapper whose positions count the headers
	 * first, so row 0 sits at getHeaderViewsCount(). Each call builds a fresh row view.
	 */
	private static String text(ListView list, int row, int id) {
		int position = row + list.getHeaderViewsCount();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
