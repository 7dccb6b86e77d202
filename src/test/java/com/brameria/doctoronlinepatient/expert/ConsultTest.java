/*
 * Tests money and consultations for a logged-in patient: the shown balance, recharges and orders
 * whose UnionPay or Alipay payment doesn't complete, and a consultation paid from the balance that
 * carries text, a picture and voice. Before each test a new user logs in and the Alipay service
 * intent is bound to the in-process AlixPayService. Checks read the screens, toasts, the user
 * record and the server's consult, message and order tables.
 */
package com.brameria.doctoronlinepatient.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.expert.consult.bean.ChatMsgEntity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.PayOrderActivity;
import com.brameria.doctoronlinepatient.personal.accountcenter.activity.AccountBalanceActivity;
import com.brameria.doctoronlinepatient.personal.accountcenter.activity.ChargeActivity;
import com.unionpay.PayActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowOldTargetContext.class)
public class ConsultTest extends AppDriver {
	/**
	 * The logged-in user's server record. Tests write its balance directly and read it back to see
	 * what a payment charged.
	 */
	private JSONObject user;

	@Before
	public void loggedInWithTheAlipayServiceBound() throws Exception {
		user = newUser("pass1234");
		loginAs(user);
		// Binding the IAlixPay action would otherwise find no service; this hands back
		// AlixPayService's own binder for it.
		Intent alipay = new Intent(IAlixPay.class.getName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(alipay,
				new ComponentName(RuntimeEnvironment.getApplication(), AlixPayService.class),
				Robolectric.setupService(AlixPayService.class).onBind(alipay));
	}

	@Test
	public void balanceIsShownAndRechargesAreNotPaid() throws Exception {
		user.put("balance", "88.50");
		AccountBalanceActivity account = open(AccountBalanceActivity.class);
		// The balance appears with a yuan suffix once loaded, so the text is polled.
		waitUntil(() -> "88.50元".equals(text(account, R.id.tv_account)));

		ChargeActivity charge = open(ChargeActivity.class);
		type(charge, R.id.et_account, "50");
		click(charge, R.id.rl_unionpay);
		// The UnionPay plugin answers with a cancel, and neither attempt touches the balance.
		assertEquals("用户取消了支付", unionPayResult(charge));
		click(charge, R.id.rl_alipay);
		waitForToast("验签失败，交易未完成");
		assertEquals("88.50", user.getString("balance"));
	}

	@Test
	public void askADoctorPayFromTheBalanceAndSendTextPictureAndVoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With 100 in the balance and an image price of 30 in doctor(), paying from the balance
		// leaves 100 - 30 = 70.
		user.put("balance", "100");
		ActivityController<ConsultActivity> controller = Robolectric.buildActivity(ConsultActivity.class,
				new Intent().putExtra("doctorUser", doctor())).setup();
		ConsultActivity consult = controller.get();
		click(consult, R.id.btn_submit);
		assertEquals("请输入咨询内容后再提交", ShadowToast.getTextOfLatestToast());
		// new char[251] gives 251 NULs replaced by 251 characters, past the 200-character limit,
		// so sending is refused.
		type(consult, R.id.et_input, new String(new char[251]).replace('\0', '长'));
		click(consult, R.id.btn_send);
		assertEquals("一次咨询最多200个字，请提交后再次咨询", ShadowToast.getTextOfLatestToast());
		type(consult, R.id.et_input, "最近经常头晕");
		click(consult, R.id.btn_send);
		// Only the accepted message reaches the chat list.
		assertEquals(1, ((ListView) consult.findViewById(R.id.lv_chat)).getAdapter().getCount());

		click(consult, R.id.btn_submit);
		PayOrderActivity pay = open(PayOrderActivity.class, waitForStart(consult, PayOrderActivity.class));
		// Balance pay is enabled because 100 covers the price.
		assertTrue(pay.findViewById(R.id.btn_balance_pay).isEnabled());
		click(pay, R.id.btn_balance_pay);
		waitForToast("支付成功");
		assertEquals("70", user.getString("balance"));

		// Pausing and resuming lets the screen refresh the chances left after the payment,
		// starting at 3.
		controller.pause().resume();
		waitUntil(() -> text(consult, R.id.tv_warm).contains("您还有3次咨询机会"));
		click(consult, R.id.btn_pic);
		click(consult, R.id.btn_gallary);
		// A real photo file is picked from the gallery and a held press records voice; submitting
		// them uses one more chance.
		File picked = photo();
		pickPhoto(consult, picked);
		click(consult, R.id.btn_sound);
		holdToSpeak(consult.findViewById(R.id.btn_press_speak));
		click(consult, R.id.btn_submit);
		waitUntil(() -> text(consult, R.id.tv_warm).contains("您还有2次咨询机会"));

		// The server holds the consult under the user's id and doctor 21, with one message
		// bundling the sent text, picture and voice.
		JSONObject asked = server.store.find("consults", "patienid", user.getString("id"));
		assertEquals("21", asked.getString("doctorid"));
		JSONObject message = server.store.find("messages", "consultid", asked.getString("id"));
		assertEquals("最近经常头晕===", message.getString("text"));
		assertEquals("1, 2, 3", message.getString("sequence"));
		assertEquals(2, message.getIntValue("duration"));
		assertNotNull(message.getString("consultingimg1"));
		assertNotNull(message.getString("voice"));

		// A tap instead of a hold records too little and is refused.
		tapToSpeak(consult.findViewById(R.id.btn_press_speak));
		assertEquals("录音失败，录音时间太短！", ShadowToast.getTextOfLatestToast());
		type(consult, R.id.et_input, "还需要复查吗");
		click(consult, R.id.btn_send);
		click(consult, R.id.btn_submit);
		waitUntil(() -> text(consult, R.id.tv_warm).contains("您还有1次咨询机会"));

		// With the picked file deleted, the first picture row (type 2) must show no text and take
		// no clicks. The search throws if no such row exists, and row 0's view is passed as
		// convertView so the reuse path runs.
		assertTrue(picked.delete());
		ListView chat = (ListView) consult.findViewById(R.id.lv_chat);
		int picture = 0;
		while (((ChatMsgEntity) chat.getAdapter().getItem(picture)).getMsgType() != 2) {
			picture++;
		}
		View row = chat.getAdapter().getView(picture, chat.getAdapter().getView(0, null, chat), chat);
		assertEquals("", text(row, R.id.tv_chatcontent));
		assertFalse(row.findViewById(R.id.ll_chatcontent).hasOnClickListeners());
	}

	@Test
	public void anOrderPaidThroughAlipayOrUnionPayStaysUnpaid() throws Exception {
		// A balance of 10 is below the price, so balance pay is disabled and only external payment
		// is left.
		user.put("balance", "10");
		ConsultActivity consult = open(ConsultActivity.class, new Intent().putExtra("doctorUser", doctor()));
		type(consult, R.id.et_input, "咨询用药");
		click(consult, R.id.btn_send);
		click(consult, R.id.btn_submit);
		PayOrderActivity pay = open(PayOrderActivity.class, waitForStart(consult, PayOrderActivity.class));
		assertFalse(pay.findViewById(R.id.btn_balance_pay).isEnabled());

		click(pay, R.id.rl_unionpay);
		assertEquals("用户取消了支付", unionPayResult(pay));
		click(pay, R.id.rl_alipay);
		waitForToast("验签失败，交易未完成");
		// Both external payments failed, so the order stays unpaid and the balance unchanged.
		JSONObject order = server.store.find("orders", "patienid", user.getString("id"));
		assertFalse(order.getBooleanValue("paid"));
		assertEquals("10", user.getString("balance"));
	}

	/**
	 * Id 21 must match a doctor the server knows; the prices are strings, 30 for image and 50 for
	 * phone consulting.
	 */
	static DoctorUser doctor() {
		DoctorUser doctor = new DoctorUser();
		doctor.id = 21;
		doctor.realname = "张伟";
		doctor.image_consulting = "30";
		doctor.phone_counseling = "50";
		return doctor;
	}

	/** Runs the UnionPay plugin the screen started and hands its answer back; the dialog's text. */
	private static String unionPayResult(Activity activity) throws Exception {
		// Waits for the for-result start, runs the plugin from that intent to completion and
		// delivers its result code and data back; idle then lets the result dialog appear.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		shadowOf(activity).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
