/*
 * Checks the More section: feedback that is refused when empty and stored when sent, an update
 * check that offers only a newer version, the disclaimer and share intents, and two push switches.
 * The switch test builds the activity with a controller so it can be destroyed and opened again,
 * which shows that the switch state persists. shown() sends a push as an ordered broadcast and
 * reports whether the app's receiver let it through to a lowest-priority receiver.
 */
package com.brameria.doctoronlinepatient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.activity.FeedBackActivity;
import com.brameria.doctoronlinepatient.more.activity.FreeDeclareActivity;
import com.brameria.doctoronlinepatient.more.activity.MoreActivity;
import com.brameria.doctoronlinepatient.widget.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppDriver {

	@Test
	public void feedbackIsRefusedWhenEmptyAndKeptWhenSent() throws Exception {
		JSONObject user = newUser("pass1234");
		loginAs(user);
		FeedBackActivity feedback = open(FeedBackActivity.class);
		click(feedback, R.id.btn_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_feed, "希望增加夜间咨询");
		click(feedback, R.id.btn_submit);
		waitForToast("您的反馈已提交成功");
		// The feedback is stored under the patient's id.
		assertEquals("希望增加夜间咨询", server.store.find("feedback", "patienid", user.getString("id")).getString("content"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void updateCheckOffersANewerVersionOnly() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rl_version_update);
		waitForToast("您当前的版本已经是最新版");

		// The newer version is withdrawn in finally, so it cannot leak into other tests even if an
		// assertion fails.
		JSONObject newer = offerNewerVersion();
		try {
			click(more, R.id.rl_version_update);
			// Only a showing CustomDialog counts, because other dialogs may be the latest.
			waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
			TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_info);
			assertEquals("2.0版：新增语音咨询", info.getText().toString());
		} finally {
			withdraw(newer);
		}
	}

	@Test
	public void disclaimerAndShareApp() {
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.rl_free_declare);
		assertEquals(FreeDeclareActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		FreeDeclareActivity declare = open(FreeDeclareActivity.class);
		assertTrue(shownTexts(declare).contains(declare.getString(R.string.free_declare)));

		click(more, R.id.rl_share_App);
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("御医在线", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is exactly two spaces.
		assertEquals("  ", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pushSwitchesKeepTheirStateAcrossARestartAndDropPushes() {
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = controller.get();
		// Share push starts on, and a push with opt 1 gets through.
		assertTrue(((CheckBox) more.findViewById(R.id.sw_share_push)).isChecked());
		assertTrue(shown("{\"opt\":1}"));
		click(more, R.id.sw_share_push);
		// Turning share push off drops opt 1 pushes, while opt 0 pushes still pass until query
		// push is turned off too.
		assertFalse(shown("{\"opt\":1}"));
		assertTrue(shown("{\"opt\":0}"));
		click(more, R.id.sw_query_push);
		assertFalse(shown("{\"opt\":0}"));
		// The full teardown means the reopened screen reads only the stored state.
		controller.pause().stop().destroy();

		MoreActivity again = open(MoreActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.sw_share_push)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.sw_query_push)).isChecked());
	}

	/** Whether a push passes the app's receiver on to the push service, which then shows it. */
	private static boolean shown(String extras) {
		// An array holds the flag because the anonymous receiver can only capture effectively
		// final locals.
		boolean[] passed = new boolean[1];
		BroadcastReceiver pushService = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed[0] = true;
			}
		};
		IntentFilter filter = new IntentFilter("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY");
		filter.addCategory("com.brameria.doctoronlinepatient");
		// -1000 is below the app's receiver, so in the ordered broadcast this receiver runs last
		// and sees the push only if the app's receiver did not abort it.
		filter.setPriority(-1000);
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(pushService, filter);
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY").addCategory("com.brameria.doctoronlinepatient");
		app.sendOrderedBroadcast(push.putExtra("cn.jpush.android.EXTRA", extras), null);
		// Delivers the queued broadcast before the receiver is removed and the flag read.
		idle();
		app.unregisterReceiver(pushService);
		return passed[0];
	}
}
