/*
 * Receives the medication alarm broadcast and posts a notification with the take_content text,
 * default sound, vibration and lights, which opens TakeMedicineActivity when tapped and then
 * clears itself.
 */
package com.brameria.doctoronlinepatient.more.takemanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.takemanager.activity.TakeMedicineActivity;

/**
 * 服药提醒闹钟:在通知栏显示提醒内容,并响铃振动
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("take_content");
		// Request code 0 and no flags, so every reminder shares one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, TakeMedicineActivity.class), 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.stat_notify_alarm)
				.setContentTitle("服药提醒").setContentText(content).setStyle(new Notification.BigTextStyle().bigText(content))
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(contentIntent).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The _id extra is the notification id: equal ids replace each other, and an alarm without
		// it uses 0.
		manager.notify(intent.getIntExtra("_id", 0), notification);
	}
}
