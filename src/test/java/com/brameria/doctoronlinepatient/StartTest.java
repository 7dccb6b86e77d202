/*
 * Runs the start-up and main-screen flows against the server, checking views, started intents,
 * notifications, preferences and rows in server.store. Each test sets its preconditions
 * (preferences, storage state, server rows) before opening its first screen, because the
 * activities read them while starting. The tab indicators are reached through the tab host's
 * shadow, as the test runtime keeps them out of the view tree.
 */
package com.brameria.doctoronlinepatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.main.MainTabActivity;
import com.brameria.doctoronlinepatient.personal.activity.PersonalActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.ConsultHistoryActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.HistoryCliActivity;
import com.brameria.doctoronlinepatient.widget.CustomDialog;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class StartTest extends AppDriver {

	@Test
	public void firstStartShowsTheWelcomeThenTheFourTabsAndCopiesTheDatabase() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_welcome).getVisibility());
		click(welcome, R.id.tv_expery);
		MainTabActivity tabs = open(MainTabActivity.class, waitForStart(welcome, MainTabActivity.class));
		assertEquals("更多", tabLabel(tabs, "4").getText().toString());
		assertEquals("御医专家", text(tabs, R.id.tv_header_title));
		// The bundled raw database must end up in the files directory; the lengths are polled
		// because the copy may finish after the tabs have opened.
		File copied = new File(tabs.getFilesDir(), "yuyi.patient");
		long bundled = new File("src/main/res/raw/yuyi").length();
		waitUntil(() -> copied.length() == bundled);
		// After the first start the first-install flag must be cleared.
		assertFalse(SharedPrefHelper.getInstance().getIsFirstInstall());
	}

	@Test
	public void aNewerVersionOffersTheUpgradeAndDownloadsIt() throws Exception {
		// Storage reads as mounted before anything starts, so the download below has somewhere to
		// write the APK.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Skips the first-run welcome so the screen goes on to the upgrade offer.
		SharedPrefHelper.getInstance().setIsFirstInstall(false);
		// The newer version is withdrawn in finally, so a failing assertion cannot leave later
		// tests facing the upgrade dialog.
		JSONObject newer = offerNewerVersion();
		try {
			WelcomeActivity later = open(WelcomeActivity.class);
			CustomDialog offer = upgradeDialog();
			// The title is reached through the confirm button's root view, which is the dialog's
			// own layout.
			assertEquals("2.0版：新增语音咨询", ((TextView) offer.findViewById(R.id.btn_upgrade_confirm).getRootView().findViewById(R.id.tv_title_info)).getText().toString());
			tap(offer.findViewById(R.id.btn_upgrade_cancel));
			waitForStart(later, MainTabActivity.class);

			WelcomeActivity upgrade = open(WelcomeActivity.class);
			upgradeDialog().findViewById(R.id.btn_upgrade_confirm).performClick();
			NotificationManager notifications = (NotificationManager) upgrade.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull(shadowOf(notifications).getNotification(0));
			// Confirming starts two activities in no fixed order: the implicit install intent has
			// no component, and the other is the main tabs. The component decides which is which.
			Intent first = waitForStart(upgrade, null), second = waitForStart(upgrade, null);
			Intent install = first.getComponent() == null ? first : second;
			assertEquals(MainTabActivity.class.getName(), (install == first ? second : first).getComponent().getClassName());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file must be exactly as long as the APK the server hands out.
			assertEquals(new File("stubs/server/replacementserver/files/DoctorOnline.apk").length(), new File(install.getData().getPath()).length());
		} finally {
			withdraw(newer);
		}
	}

	@Test
	public void tabsRestyleThePersonalTabAsksForLoginAndBackAsksBeforeQuitting() throws Exception {
		MainTabActivity tabs = open(MainTabActivity.class);
		// Index 1 is the tab tagged "2"; its label turns rgb(21, 164, 83) while the unselected
		// first tab's label stays white.
		tabs.getTabHost().setCurrentTab(1);
		assertEquals("健康分享", text(tabs, R.id.tv_header_title));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_search).getVisibility());
		assertEquals(Color.rgb(21, 164, 83), tabLabel(tabs, "2").getCurrentTextColor());
		assertEquals(Color.WHITE, tabLabel(tabs, "1").getCurrentTextColor());

		// The personal tab is tapped through a down and up at (5, 5) on its indicator rather than
		// setCurrentTab, so the indicator's own touch handling runs. With no login it starts the
		// login screen and the current tab stays at 1.
		View personal = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("3")).getIndicatorAsView();
		long now = SystemClock.uptimeMillis();
		personal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		personal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		waitForStart(tabs, LoginActivity.class);
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		// Back asks before quitting; the negative button only closes the dialog, and the activity
		// must not be finishing.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出吗？", shadowOf(exit).getMessage().toString());
		tap(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(exit.isShowing());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void autoLoginRestoresTheUserAndLogoutReturnsToTheFirstTab() throws Exception {
		JSONObject user = newUser("pass1234");
		// Auto-login and the patient id are stored before the tabs open, so the start can restore
		// the user as the application's pid.
		SharedPrefHelper.getInstance().setAutoLogin(true);
		SharedPrefHelper.getInstance().setPatientId(user.getString("id"));
		MainTabActivity tabs = open(MainTabActivity.class);
		assertEquals(user.getString("id"), SoftApplication.softApplication.getPid());
		tabs.getTabHost().setCurrentTab(2);
		assertEquals("个人中心", text(tabs, R.id.tv_header_title));
		// The personal screen gets the tabs as parent, as it would inside its tab; logging out
		// there clears the pid and returns the host to tab 0.
		ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class);
		shadowOf(personal.get()).setParent(tabs);
		click(personal.setup().get(), R.id.btn_logout);
		assertEquals(null, SoftApplication.softApplication.getPid());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// Opening the tabs again shows the logout also ended the auto-login: no pid is restored.
		open(MainTabActivity.class);
		assertEquals(null, SoftApplication.softApplication.getPid());
	}

	@Test
	public void pushesOpenTheConsultAndTheCaseRecord() throws Exception {
		JSONObject consult = new JSONObject();
		consult.put("orderid", 1);
		consult.put("state", 1);
		// The store is shared with the server side, so writes hold its monitor. insert also fills
		// in the id that the push and the assertions read back.
		synchronized (server.store) {
			server.store.insert("consults", consult);
		}
		MainTabActivity tabs = open(MainTabActivity.class);
		// An opened notification with opt 0 routes to the consult history, passing the doctor and
		// consult ids as string extras.
		push("{\"opt\":0,\"state\":1,\"type\":0,\"consultid\":" + consult.getString("id") + ",\"doctorid\":\"22\"}");
		Intent opened = waitForStart(tabs, ConsultHistoryActivity.class);
		assertEquals("22", opened.getStringExtra("doctorid"));
		assertEquals(consult.getString("id"), opened.getStringExtra("consultid"));

		JSONObject visit = JSONObject.parseObject("{\"basicsid\":1,\"type\":1,\"diseaseid\":801,\"content\":{\"content1\":\"三天前\"},\"reply\":{}}");
		synchronized (server.store) {
			server.store.insert("visits", visit);
		}
		// opt 3 with type 1 opens the case record screen under the first-visit title.
		push("{\"opt\":3,\"type\":1,\"clinicalid\":" + visit.getString("id") + ",\"basicid\":1}");
		assertEquals("首次病历", waitForStart(tabs, HistoryCliActivity.class).getStringExtra("titleName"));

		// A custom message, unlike an opened notification, must become a notification of its own.
		// Its title and text come from the JPush extras, and sending its content intent opens the
		// same consult.
		Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.brameria.doctoronlinepatient");
		message.putExtra(JPushInterface.EXTRA_TITLE, "咨询回复").putExtra(JPushInterface.EXTRA_MESSAGE, "医生已回复您的咨询");
		message.putExtra("cn.jpush.android.EXTRA", "{\"opt\":0,\"state\":1,\"type\":0,\"consultid\":" + consult.getString("id") + "}");
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		idle();
		Notification shown = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("咨询回复", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("医生已回复您的咨询", shown.extras.getString(Notification.EXTRA_TEXT));
		shown.contentIntent.send();
		idle();
		assertEquals(consult.getString("id"), waitForStart(tabs, ConsultHistoryActivity.class).getStringExtra("consultid"));
	}

	/**
	 * Imitates JPush reporting an opened notification. The category is the app's package, and idle
	 * lets the receiver run before the caller looks for started activities.
	 */
	private static void push(String extras) {
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		opened.addCategory("com.brameria.doctoronlinepatient");
		opened.putExtra("cn.jpush.android.EXTRA", extras);
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		idle();
	}

	/** The label of a tab's indicator. */
	private static TextView tabLabel(MainTabActivity tabs, String tag) {
		return (TextView) shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tv_tab_a);
	}

	/**
	 * The upgrade dialog appears only after the version check answers, so this polls for a showing
	 * CustomDialog before returning it.
	 */
	private static CustomDialog upgradeDialog() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}
}
