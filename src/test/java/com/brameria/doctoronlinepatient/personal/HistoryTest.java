/*
 * Checks the history screens against rows seeded directly into the test server's store: paid and
 * unpaid orders, consults with their first message, and visit records with basic data. The helpers
 * order, consult and visit build these rows for the logged-in user and return the stored objects.
 * A test can then change those objects or pass their ids to server calls such as doctorReply.
 * QueryHistoryActivity lists records in three tabs and starts a different screen for each kind of
 * row. The tests capture those starts from the started intents and open them with delivered. All
 * store writes go through insert, which locks the store object.
 */
package com.brameria.doctoronlinepatient.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.consult.bean.ChatMsgEntity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.PayOrderActivity;
import com.brameria.doctoronlinepatient.expert.visit.activity.AnamnesisActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.ClinicalhistoryActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.ConsultHistoryActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.HistoryBasicInfoActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.HistoryCliActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.QueryHistoryActivity;
import com.brameria.doctoronlinepatient.personal.history.parser.CaseHistoryParser;
import com.brameria.doctoronlinepatient.util.DateUtil;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppDriver {
	/**
	 * The logged-in user, with a balance of 100 added before login.
	 */
	private JSONObject user;

	@Before
	public void loggedIn() throws Exception {
		user = newUser("pass1234");
		user.put("balance", "100");
		loginAs(user);
	}

	@Test
	public void consultPhoneAndVisitRecordsInThreeTabs() throws Exception {
		// Eleven unpaid picture orders plus the paid one below make twelve, more than the first
		// page of ten rows.
		for (int i = 0; i < 11; i++) {
			order("image", false);
		}
		consult(order("image", true), 1, "头痛");
		JSONObject call = order("phone", false);
		// The appointment date is today plus 86400000 ms, one day ahead, at 10:00, so it always
		// lies in the future. The change is made on the returned row after insertion, and the
		// later assertions read it back through the server.
		call.put("appointmenttime", DateUtil.yyyyMMdd.format(new Date(System.currentTimeMillis() + 86400000L)) + " 10:00:00");
		visit();

		QueryHistoryActivity history = open(QueryHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// List position 1 holds the first record, which every click and getView below relies on.
		waitUntil(() -> rows(list) == 10);
		assertEquals("头痛", text(list.getAdapter().getView(1, null, list), R.id.tv_headline));
		// Loading the next page takes the list from 10 rows to all 12 picture orders.
		loadMoreAfterAnOfflineTry(list);
		waitUntil(() -> rows(list) == 12);
		list.performItemClick(null, 2, 2);
		Intent pay = shadowOf(history).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		// An unpaid picture order opens payment with orderType 0.
		assertEquals(0, pay.getBundleExtra("order_info").getInt("orderType"));

		click(history, R.id.btn_history_phone);
		waitUntil(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		pay = waitForStart(history, PayOrderActivity.class);
		assertEquals(1, pay.getBundleExtra("order_info").getInt("orderType"));
		// The payment bundle carries only the time part of the appointment, 10:00.
		assertEquals("10:00", pay.getBundleExtra("order_info").getString("appointmenttime"));
		assertEquals(call.getString("id"), pay.getBundleExtra("order_info").getString("orderid"));

		click(history, R.id.btn_history_clinical);
		// The wait also requires row 1 to have a tv_office view, so a leftover row from the phone
		// tab is never read.
		waitUntil(() -> rows(list) == 1 && list.getAdapter().getView(1, null, list).findViewById(R.id.tv_office) != null);
		assertEquals("感冒跟踪", text(list.getAdapter().getView(1, null, list), R.id.tv_office));
		list.performItemClick(null, 1, 1);
		waitForStart(history, ClinicalhistoryActivity.class);
	}

	@Test
	public void readTheDoctorsReplyAskFollowUpsAndReviewTheDoctor() throws Exception {
		// External storage is reported as mounted for the photo and voice steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject consult = consult(order("image", true), 0, "头痛三天");
		// The consult starts in state 0 with one patient message and then receives the doctor's
		// answer.
		server.doctorReply(consult.getIntValue("id"), "建议多休息");

		ConsultHistoryActivity chat = open(ConsultHistoryActivity.class, consultIntent());
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// Position 0 is the question and position 1 is the doctor's reply.
		assertEquals("建议多休息", ((ChatMsgEntity) messages.getAdapter().getItem(1)).getText());
		// Before any follow-up the patient has two question chances left.
		assertTrue(text(chat, R.id.tv_warm).contains("您还有2次咨询机会"));
		type(chat, R.id.et_input, "还需要吃药吗");
		click(chat, R.id.btn_send);
		click(chat, R.id.btn_pic);
		click(chat, R.id.btn_gallary);
		pickPhoto(chat, photo());
		click(chat, R.id.btn_sound);
		holdToSpeak(chat.findViewById(R.id.btn_press_speak));
		// Text, picture and voice are sent together as one follow-up, and the toast reports one
		// question left.
		click(chat, R.id.btn_submit);
		waitForToast("提交成功，您在24小时内还剩余1次提问机会");
		JSONObject followUp = server.store.all("messages", "consultid", consult.getString("id")).get(2);
		// The stored follow-up lists sequence numbers 1, 2 and 3 for its three parts, and its
		// voice was uploaded to the server.
		assertEquals("1, 2, 3", followUp.getString("sequence"));
		assertTrue(followUp.getString("voice").startsWith("http://127.0.0.1:18080/archiater/files/"));
		// A tap instead of a hold records for too short a time and is refused with a toast.
		tapToSpeak(chat.findViewById(R.id.btn_press_speak));
		assertEquals("录音失败，录音时间太短！", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_input, "饮食要注意什么");
		click(chat, R.id.btn_send);
		click(chat, R.id.btn_submit);
		waitUntil(() -> "等待医生回复".equals(text(chat, R.id.tv_info)));
		// There are three patient messages: the first question and the two follow-ups.
		assertEquals(3, patientMessages(consult));

		server.doctorReply(consult.getIntValue("id"), "清淡饮食即可");
		ConsultHistoryActivity done = open(ConsultHistoryActivity.class, consultIntent());
		// After the doctor answers again, the consult offers a review.
		assertEquals("点击进行评价", text(done, R.id.tv_info));
		click(done, R.id.ll_over);
		AlertDialog review = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) review.findViewById(R.id.rb_comment)).setRating(4);
		((EditText) review.findViewById(R.id.et_comment)).setText("回复很及时");
		tap(review.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> "该问题已关闭".equals(text(done, R.id.tv_info)));
		// The review row holds the chosen star level and the consult's doctor 22, and the consult
		// ends closed with state 3.
		JSONObject stored = server.store.find("reviews", "consultid", consult.getString("id"));
		assertEquals(4, stored.getIntValue("starlevel"));
		assertEquals("22", stored.getString("doctorid"));
		assertEquals(3, consult.getIntValue("state"));
	}

	@Test
	public void openAVisitRecordWithItsBasicDataAnamnesisAndReply() throws Exception {
		JSONObject visit = visit();
		server.visitReply(visit.getIntValue("id"), "请按时服药");
		// Points the reply's voice at a file on the test server, which the sound click below then
		// uses.
		visit.getJSONObject("reply").put("voice", "http://127.0.0.1:18080/archiater/files/news1.png");
		QueryHistoryActivity history = open(QueryHistoryActivity.class);
		click(history, R.id.btn_history_clinical);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		waitUntil(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		ClinicalhistoryActivity records = open(ClinicalhistoryActivity.class, delivered(waitForStart(history, ClinicalhistoryActivity.class)));
		assertEquals("小张的病历", text(records, R.id.tv_title));
		ListView rows = (ListView) records.findViewById(R.id.lv_clinical);
		// The list holds one profile row plus the single visit record.
		assertEquals(2, rows.getAdapter().getCount());

		rows.performItemClick(null, 0, 0);
		HistoryBasicInfoActivity basics = open(HistoryBasicInfoActivity.class, delivered(shadowOf(records).getNextStartedActivity()));
		assertEquals("小张", text(basics, R.id.et_nick_name));
		// Sex 0 is shown as male, both as text and as the selected radio button.
		assertEquals("男", text(basics, R.id.et_sex));
		assertTrue(basics.findViewById(R.id.rb_male).isSelected());
		assertFalse(basics.findViewById(R.id.rb_female).isSelected());
		click(basics, R.id.tv_anamnesis);
		AnamnesisActivity anamnesis = open(AnamnesisActivity.class, delivered(shadowOf(basics).getNextStartedActivity()));
		assertEquals("青霉素过敏", text(anamnesis, R.id.et_anamnesis_2));
		// When opened from history, the anamnesis screen hides its submit button.
		assertEquals(View.GONE, anamnesis.findViewById(R.id.btn_submit).getVisibility());

		rows.performItemClick(null, 1, 1);
		ActivityController<HistoryCliActivity> shown = Robolectric.buildActivity(HistoryCliActivity.class, delivered(shadowOf(records).getNextStartedActivity())).setup();
		HistoryCliActivity record = shown.get();
		assertEquals("首次病历", text(record, R.id.tv_title));
		assertEquals("发病时间", text(record, R.id.tv_item1));
		// Item 1 pairs its label with content1 from the visit's content.
		assertEquals("三天前", text(record, R.id.et_item1));
		assertEquals("请按时服药", text(record, R.id.tv_reply));
		click(record, R.id.ll_sound);
		// After the sound row is clicked, the record screen is taken through pause, stop and
		// destroy, and background work is drained before the test ends.
		shown.pause().stop().destroy();
		finishBackgroundWork();
	}

	@Test
	public void aCaseWithNoRecordsYetListsOnlyTheProfile() throws Exception {
		Intent intent = new Intent().putExtra("CaseHistoryResponse",
				new CaseHistoryParser().parse("{\"errCode\":0,\"basic\":{\"nickname\":\"小张\"},\"clinical\":[]}"));
		ClinicalhistoryActivity records = open(ClinicalhistoryActivity.class, delivered(intent));
		ListView rows = (ListView) records.findViewById(R.id.lv_clinical);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("个人资料", text(rows.getAdapter().getView(0, null, rows), R.id.tv_clinical_name));
	}

	/** The consult screen as the record list opens it for the user's only picture consult. */
	private Intent consultIntent() throws Exception {
		QueryHistoryActivity history = open(QueryHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		waitUntil(() -> rows(list) == 1);
		list.performItemClick(null, 1, 1);
		return delivered(waitForStart(history, ConsultHistoryActivity.class));
	}

	/**
	 * Inserts an order for the user with doctor 22 and money 30, and returns the stored row, whose
	 * id the store assigns.
	 */
	private JSONObject order(String kind, boolean paid) {
		JSONObject order = new JSONObject();
		order.put("patienid", user.getIntValue("id"));
		order.put("kind", kind);
		order.put("doctorid", 22);
		order.put("money", "30");
		order.put("paid", paid);
		order.put("created", "2014-06-01 10:00:00");
		return insert("orders", order);
	}

	/**
	 * Inserts a consult of type 0 for the order, plus its first message. That message has
	 * differentiate 1, which patientMessages counts, and its text is the question with ===
	 * appended.
	 */
	private JSONObject consult(JSONObject order, int state, String question) {
		JSONObject consult = new JSONObject();
		consult.put("orderid", order.getIntValue("id"));
		consult.put("patienid", user.getIntValue("id"));
		consult.put("type", 0);
		consult.put("doctorid", 22);
		consult.put("state", state);
		consult.put("headline", question);
		consult.put("updated", "2014-06-01 10:00:00");
		insert("consults", consult);
		JSONObject message = new JSONObject();
		message.put("consultid", consult.getIntValue("id"));
		message.put("differentiate", 1);
		message.put("text", question + "===");
		message.put("sequence", "1");
		message.put("instime", "2014-06-01 10:00:00");
		insert("messages", message);
		return consult;
	}

	private JSONObject visit() {
		// Basic data shown on the profile screen, including sex 0 and the second anamnesis that
		// the tests check later.
		JSONObject basics = JSONObject.parseObject("{\"nickname\":\"小张\",\"sex\":0,\"age\":30,\"height\":172,\"weight\":65,"
				+ "\"district\":\"广东  深圳\",\"contact\":\"13900000000\",\"anamnesis1\":\"无\",\"anamnesis2\":\"青霉素过敏\"}");
		basics.put("patienid", user.getIntValue("id"));
		insert("basics", basics);
		JSONObject visit = new JSONObject();
		visit.put("patienid", user.getIntValue("id"));
		visit.put("basicsid", basics.getIntValue("id"));
		// A visit of type 1 with disease 801. Its content1 is the answer checked on the record
		// screen, and its reply stays empty until visitReply fills it.
		visit.put("type", 1);
		visit.put("diseaseid", 801);
		visit.put("content", JSONObject.parseObject("{\"content1\":\"三天前\",\"content2\":\"有\",\"instime\":\"2014-06-01 10:00:00\"}"));
		visit.put("reply", new JSONObject());
		visit.put("instime", "2014-06-01 10:00:00");
		return insert("visits", visit);
	}

	/**
	 * Sums the differentiate values of the consult's messages, so each message with 1 adds one and
	 * any message with 0 adds nothing.
	 */
	private int patientMessages(JSONObject consult) {
		int count = 0;
		for (JSONObject message : server.store.all("messages", "consultid", consult.getString("id"))) {
			count += message.getIntValue("differentiate");
		}
		return count;
	}

	/**
	 * Holds the store's monitor during the insert, so the insert does not interleave with other
	 * code synchronized on the same store.
	 */
	private JSONObject insert(String table, JSONObject row) {
		synchronized (server.store) {
			return server.store.insert(table, row);
		}
	}
}
