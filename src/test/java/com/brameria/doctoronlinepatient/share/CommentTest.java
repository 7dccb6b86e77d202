/*
 * Drives the comment features of the news, case and patient-report screens through their views,
 * then checks the comments kept in the server's store. loggedIn runs before every test and sets
 * user. mine() lists the store's comments whose patienid is that user's id, so each check sees
 * only this user's posts. The first test comments, replies in the detail screen's popup, comments
 * again, then replies from the full comment list. The second covers case and report comments,
 * sharing and the full-list button. The third opens a case picture.
 */
package com.brameria.doctoronlinepatient.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.CaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.share.activity.CommentActivity;
import com.brameria.doctoronlinepatient.share.activity.HealthConsultActivity;
import com.brameria.doctoronlinepatient.share.activity.HealthLogActivity;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class CommentTest extends AppDriver {
	/**
	 * Set anew before every test; its id is the patienid that mine() filters on.
	 */
	private JSONObject user;

	@Before
	public void loggedIn() throws Exception {
		user = newUser("pass1234");
		loginAs(user);
	}

	@Test
	public void commentAndReplyOnHealthNewsThenReplyFromAllComments() throws Exception {
		HealthConsultActivity detail = open(HealthConsultActivity.class, ShareTest.newsIntent(108, "胃病患者的三餐安排"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitUntil(() -> comments.getAdapter() != null);
		click(detail, R.id.btn_comment);
		// Pressing comment while the field is still empty must store nothing for this user.
		assertTrue(mine().isEmpty());

		type(detail, R.id.et_comment, "按时吃饭很重要");
		click(detail, R.id.btn_comment);
		waitForToast("评论成功");
		waitUntil(() -> comments.getAdapter().getCount() == 1);
		// A freshly built view for row 0, the comment just posted; its reply button opens a popup
		// with its own et_comment and btn_comment.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.btn_comment_user).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText("我也这么觉得");
		tap(popup.getContentView().findViewById(R.id.btn_comment));
		// The first comment plus its reply.
		waitUntil(() -> mine().size() == 2);
		// The indexes assume mine() keeps posting order: 0 the first comment, 1 the popup reply, 2
		// the second comment, 3 the reply sent from the full list.
		assertEquals(mine().get(0).getString("id"), mine().get(1).getString("parentid"));
		type(detail, R.id.et_comment, "饭后别马上躺下");
		click(detail, R.id.btn_comment);
		waitForToast("评论成功");

		// The full list for the same news id 108; with type 1, replies sent from it are expected
		// to carry target health, as the last check requires.
		CommentActivity all = open(CommentActivity.class, new Intent().putExtra("id", 108).putExtra("type", 1));
		ListView list = (ListView) all.findViewById(R.id.lv_comment);
		waitUntil(() -> rows(list) == 2);
		// Position 2 is drawn into the view first made for position 1. The reply must therefore go
		// to the comment the reused row now shows, found in the store by its displayed text, and
		// not to the one it showed before.
		View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		row.findViewById(R.id.btn_comment_user).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment)).setText("谢谢分享");
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_comment));
		waitForToast("评论成功");
		JSONObject replied = server.store.find("comments", "content", text(row, R.id.tv_content));
		assertEquals("谢谢分享", mine().get(3).getString("content"));
		assertEquals(replied.getString("id"), mine().get(3).getString("parentid"));
		assertEquals("health", mine().get(3).getString("target"));
	}

	@Test
	public void commentOnExpertCaseAndPatientReportAndShareACase() throws Exception {
		// doctorCase() gives id 302, which btn_get_all must pass on to the full comment list.
		CaseActivity detail = open(CaseActivity.class, new Intent().putExtra("doctorcase", doctorCase()));
		waitUntil(() -> ((ListView) detail.findViewById(R.id.lv_comment)).getAdapter() != null);
		type(detail, R.id.et_comment, "受益匪浅");
		click(detail, R.id.btn_comment);
		waitForToast("评论成功");
		click(detail, R.id.btn_share);
		// Sharing must start Android's chooser, which the OnekeyShare stub builds around an
		// ACTION_SEND intent.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_get_all).getVisibility());
		click(detail, R.id.btn_get_all);
		assertEquals(302, waitForStart(detail, CommentActivity.class).getIntExtra("id", 0));

		PatientReadme readme = new PatientReadme();
		readme.id = 202;
		readme.title = "胃炎调理心得";
		HealthLogActivity log = open(HealthLogActivity.class, new Intent().putExtra("healthLog", readme));
		assertEquals("病友自述", text(log, R.id.tv_title));
		waitUntil(() -> ((ListView) log.findViewById(R.id.lv_comment)).getAdapter() != null);
		type(log, R.id.et_comment, "祝早日康复");
		click(log, R.id.btn_comment);
		waitForToast("评论成功");
		// The case was commented first and the report second, so the targets come in that order.
		assertEquals("case", mine().get(0).getString("target"));
		assertEquals("readme", mine().get(1).getString("target"));
	}

	@Test
	public void aCasePageOpensTheImageItShows() throws Exception {
		// Storage is reported mounted before the cache path is asked for and the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DoctorCase item = doctorCase();
		// Only the second picture URL is set, and the pager is expected to show one page for it.
		item.doctorimg2 = "http://127.0.0.1:18080/archiater/files/case2.png";
		// An empty file is made at the path BitmapFileCache gives for that URL, with its folder
		// first. Clicking the page must open this file's path, not the URL.
		File cached = new File(BitmapFileCache.getInstance().getFilePath(item.doctorimg2));
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		CaseActivity detail = open(CaseActivity.class, new Intent().putExtra("doctorcase", item));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_ad);
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals(cached.getPath(), shadowOf(detail).getNextStartedActivity().getData().getPath());
	}

	/**
	 * A case with just the id and title that the tests read.
	 */
	private static DoctorCase doctorCase() {
		DoctorCase item = new DoctorCase();
		item.id = 302;
		item.title = "慢性胃炎的规范治疗";
		return item;
	}

	/**
	 * Reads under the store's lock, the same lock ShareTest takes when it changes a table.
	 */
	private List<JSONObject> mine() {
		synchronized (server.store) {
			return server.store.all("comments", "patienid", user.getString("id"));
		}
	}
}
