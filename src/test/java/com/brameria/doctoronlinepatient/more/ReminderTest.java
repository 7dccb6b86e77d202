/*
 * Drives the medicine reminder screens end to end under Robolectric. It checks what the shadow
 * AlarmManager and NotificationManager record, not real system state. Each test logs in a fresh
 * user, creates reminders through NewTakeActivity by typing fields and choosing times with
 * pickTime, submits, and inspects the scheduled alarms, whose text alarmText reads back. The list
 * in TakeMedicineActivity is reloaded by pausing and resuming its controller before it is checked.
 * Edits and deletions are verified against both that list and the alarm set.
 */
package com.brameria.doctoronlinepatient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.AppDriver;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.takemanager.activity.NewTakeActivity;
import com.brameria.doctoronlinepatient.more.takemanager.activity.TakeMedicineActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReminderTest extends AppDriver {
	/**
	 * Shadow of the application's AlarmManager, set before every test, so each test reads only the
	 * alarms scheduled during that test.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void loggedIn() throws Exception {
		JSONObject user = newUser("pass1234");
		loginAs(user);
		// The AlarmManager comes from the application context, and the assertions expect alarms
		// set through any activity's context to appear here.
		alarms = shadowOf((AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void createEditFireAndDeleteAReminder() throws Exception {
		ActivityController<TakeMedicineActivity> controller = Robolectric.buildActivity(TakeMedicineActivity.class).setup();
		TakeMedicineActivity takes = controller.get();
		click(takes, R.id.btn_new_one);
		NewTakeActivity create = open(NewTakeActivity.class, shadowOf(takes).getNextStartedActivity());
		type(create, R.id.et_yaopin, "阿莫西林胶囊");
		type(create, R.id.et_patients, "张三");
		type(create, R.id.et_yaoji, "一次两粒");
		type(create, R.id.et_remark, "饭后服用");
		// Row 0 gets 08:00 and row 1 gets 20:30, so the second time is later than the first, as
		// the editor requires.
		pickTime(create, 0, 8, 0);
		pickTime(create, 1, 20, 30);
		click(create, R.id.btn_submit);
		assertTrue(create.isFinishing());
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// One alarm is scheduled per chosen time, and each repeats once a day.
		assertEquals(2, scheduled.size());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
		// The alarm text joins patient, medicine, dose and remark, so changing any of those four
		// fields changes the text.
		assertEquals("张三：您的服药时间到了 \n药品：阿莫西林胶囊\n剂量：一次两粒\n饭后服用", alarmText(scheduled.get(0)));

		// The list is read only after this pause and resume, which reloads the saved reminders.
		controller.pause().resume();
		ListView list = (ListView) takes.findViewById(R.id.lv_take);
		assertEquals(1, list.getAdapter().getCount());
		TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_medicine_time);
		// Both times of one reminder appear in a single row, in the order they were picked and
		// separated by a space.
		assertTrue(time.getText().toString().contains("08:00 20:30"));

		list.performItemClick(null, 0, 0);
		NewTakeActivity edit = open(NewTakeActivity.class, shadowOf(takes).getNextStartedActivity());
		assertEquals("阿莫西林胶囊", ((TextView) edit.findViewById(R.id.et_yaopin)).getText().toString());
		type(edit, R.id.et_yaopin, "布洛芬缓释胶囊");
		click(edit, R.id.btn_submit);
		scheduled = alarms.getScheduledAlarms();
		// There are still two alarms after the edit, so saving replaces the reminder's alarms
		// instead of adding a second pair.
		assertEquals(2, scheduled.size());
		assertEquals("张三：您的服药时间到了 \n药品：布洛芬缓释胶囊\n剂量：一次两粒\n饭后服用", alarmText(scheduled.get(0)));

		// Firing the first alarm must produce a notification whose body text is exactly that
		// alarm's take_content extra.
		alarms.fireAlarm(scheduled.get(0));
		idle();
		NotificationManager notifications = (NotificationManager) takes.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(alarmText(scheduled.get(0)),
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

		controller.pause().resume();
		// A long press asks for confirmation, and accepting it removes both the list row and every
		// alarm of the reminder.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aTimeAfterMidnightCountsSavedTimesKeepTheirOrderAndEachReminderItsAlarm() throws Exception {
		NewTakeActivity create = open(NewTakeActivity.class);
		type(create, R.id.et_yaopin, "板蓝根颗粒");
		type(create, R.id.et_patients, "张三");
		// A reminder whose only time is 00:30 saves and schedules exactly one alarm.
		pickTime(create, 0, 0, 30);
		click(create, R.id.btn_submit);
		assertTrue(create.isFinishing());
		assertEquals(1, alarms.getScheduledAlarms().size());

		TakeMedicineActivity takes = open(TakeMedicineActivity.class);
		ListView list = (ListView) takes.findViewById(R.id.lv_take);
		list.performItemClick(null, 0, 0);
		NewTakeActivity edit = open(NewTakeActivity.class, shadowOf(takes).getNextStartedActivity());
		// Setting row 1 to 00:15 would put it before row 0's 00:30, so the editor refuses it with
		// a toast.
		pickTime(edit, 1, 0, 15);
		assertEquals("不能早于上一个时间", ShadowToast.getTextOfLatestToast());

		NewTakeActivity another = open(NewTakeActivity.class);
		type(another, R.id.et_yaopin, "维生素C片");
		type(another, R.id.et_patients, "李四");
		ListView times = (ListView) another.findViewById(R.id.lv_time_set);
		View row = times.getChildAt(0);
		// The press on the first time row is held for one second of main-looper time, which passes
		// the long-press timeout, so the release counts as a long press rather than a tap.
		long now = SystemClock.uptimeMillis();
		times.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		times.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 20, row.getTop() + 5, 0));
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The long press opens a confirmation AlertDialog rather than the time picker that a tap
		// opens.
		assertFalse(confirm instanceof TimePickerDialog);
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(2, times.getAdapter().getCount());
		// Changing times in an unsaved editor schedules nothing, so only the first reminder's
		// alarm exists.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Deleting position 0 twice empties the two-row time list.
		for (int i = 0; i < 2; i++) {
			times.getOnItemLongClickListener().onItemLongClick(times, null, 0, 0);
			tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		}
		click(another, R.id.btn_submit);
		// A reminder with no times is rejected at submit.
		assertEquals("请设置服药提醒时间", ShadowToast.getTextOfLatestToast());
		click(another, R.id.tv_add_one);
		// The new reminder reuses 00:30, the same time as the first reminder.
		pickTime(another, 0, 0, 30);
		click(another, R.id.btn_submit);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		idle();
		// Two notifications from two alarms at the same time show that each reminder keeps its own
		// alarm and neither replaces the other.
		assertEquals(2, shadowOf((NotificationManager) another.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Taps a row of the time list and answers the dialog it opens with the given hour and minute.
	 * The row tap must open a TimePickerDialog, or the casts fail. Idling afterwards lets the
	 * accepted time reach the list before the caller checks anything.
	 */
	private static void pickTime(NewTakeActivity activity, int row, int hour, int minute) {
		ListView times = (ListView) activity.findViewById(R.id.lv_time_set);
		times.performItemClick(null, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TimePickerDialog) dialog).updateTime(hour, minute);
		((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String alarmText(ScheduledAlarm alarm) {
		// The alarm's PendingIntent keeps the intent it was created with, and the reminder text
		// travels in its take_content extra.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		return intent.getStringExtra("take_content");
	}
}
