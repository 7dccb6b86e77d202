/*
 * Handles JPush broadcasts and this app's own notification taps. For a proxy notification it reads
 * "opt" from the extras and aborts the broadcast when the matching push preference is off. For an
 * opened notification it fetches the consultation or case detail over the network and starts the
 * matching activity from the completion callback. A custom message becomes a system notification,
 * and tapping it sends the app's own NOTIFICATION_OPENED action, which runs the same
 * opt/state/type checks as the JPush opened path. All network calls go through requestNetWork.
 */
package com.brameria.doctoronlinepatient.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.personal.bean.CaseParticularResponse;
import com.brameria.doctoronlinepatient.personal.history.activity.ConsultHistoryActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.HistoryCliActivity;
import com.brameria.doctoronlinepatient.personal.history.bean.ConsultDetailReponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.NumberUtils;
import com.brameria.doctoronlinepatient.util.StringUtil;

public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";
	CaseParticularResponse caseParticularResponse = null;
	ConsultDetailReponse consultDetailReponse = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		final Bundle bundle = intent.getExtras();
		SharedPrefHelper prefHelper = SharedPrefHelper.getInstance();
		Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY".equalsIgnoreCase(intent.getAction())) {
			String jsonString = bundle.getString("cn.jpush.android.EXTRA");
			try {
				JSONObject obj = JSONObject.parseObject(jsonString);
				// The value stays -1 when the extras do not parse to an object, which falls to the
				// default branch and so to the all-push preference.
				int opt = -1;
				if(obj != null){
					opt = obj.getIntValue("opt");
				}
				// opt 0 and opt 3 are gated by the single-push preference and every other value by
				// the all-push preference; abortBroadcast keeps the notification broadcast from
				// being passed on.
				switch (opt) {
				case 0:
					if (!prefHelper.isAccSingPush()) {
						abortBroadcast();
					}
					break;
				case 3://新的病历报告
					if (!prefHelper.isAccSingPush()) {
						abortBroadcast();
					}
					break;
				default:
					if (!prefHelper.isAccAllPush()) {
						abortBroadcast();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equalsIgnoreCase(intent.getAction())) {
			// 收到通知时不做处理
		}
		if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equalsIgnoreCase(intent.getAction())) {

			// 点击通知栏的消息时，打开的消息（进入指定的Activity）
			String jsonString = bundle.getString("cn.jpush.android.EXTRA");
			
			try {
				JSONObject obj = JSONObject.parseObject(jsonString);
				// getIntValue returns 0 for absent keys, so a payload without "consultid" or
				// "basicid" ends at the positivity checks below.
				int state =obj.getIntValue("state");
				int type = obj.getIntValue("type");
				int opt = obj.getIntValue("opt");
				int consultid= obj.getIntValue("consultid");
				
				switch (opt) {
				case 0:
					
					// Example: state 2, type 1 and consultid 15 pass and trigger the detail
					// request, while consultid 0 or a negative state or type returns without
					// opening anything.
					if(state<0||type<0||consultid<=0){
						return;
					}
					getConsultInfo(context,type,consultid,state,obj.getString("doctorid"));
					
					break;
				
				case 3://新的病历报告
					int clinicalid = obj.getIntValue("clinicalid");
					int basicsid = obj.getIntValue("basicid");
					
					// clinicalid may be 0 but basicid must be positive; for example clinicalid 0,
					// type 1 and basicid 4 go ahead.
					if(clinicalid<0||type<0||basicsid<=0){
						return;
					}
					getCaseParticular(context,clinicalid,type,basicsid);
					
					break;

				default:
					break;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("cn.doctoronlinepatient.NOTIFICATION_OPENED".equalsIgnoreCase(intent.getAction())) {
			
			// The payload is the JSON string that ShowNotifiy copied into the intent as a plain
			// string extra.
			String jsonString = intent.getStringExtra("cn.jpush.android.EXTRA");
			try {
				JSONObject obj = JSONObject.parseObject(jsonString);
				int state =obj.getIntValue("state");
				int type = obj.getIntValue("type");
				int opt = obj.getIntValue("opt");
				int consultid= obj.getIntValue("consultid");
				switch (opt) {
				case 0://更改咨询信息状态
					if(state<0||type<0||consultid<=0){
						return;
					}
					getConsultInfo(context,type,consultid,state,obj.getString("doctorid"));
					break;
				case 3://新的病历报告
					int clinicalid = obj.getIntValue("clinicalid");
					int basicsid = obj.getIntValue("basicid");
					
					if(clinicalid<0||type<0||basicsid<=0){
						return;
					}
					getCaseParticular(context,clinicalid,type,basicsid);
					break;
				default:
					break;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			// The whole bundle is passed along so the tap intent can carry the message's JSON
			// extras.
			ShowNotifiy(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE), bundle);
		}

	}

	// 显示通知
	private void ShowNotifiy(Context context, String title, String text, Bundle extra) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Only the defaults bits set on this first object are used later; the builder below
		// produces the notification that is actually posted.
		Notification notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		intent.setAction("cn.doctoronlinepatient.NOTIFICATION_OPENED");
		intent.removeExtra("cn.jpush.android.EXTRA");
		// Only the JPush EXTRA string is forwarded, so the tap handler sees the same JSON that the
		// message carried.
		intent.putExtra("cn.jpush.android.EXTRA", extra.getString("cn.jpush.android.EXTRA"));

		title = (StringUtil.isNullOrEmpty(title) ? "御医在线" : title);
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(text).setContentTitle(title).setContentText(text)
				.setDefaults(notification.defaults).setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0)).build();

		// The fixed id 0 makes each new message replace the previous one, so at most one of these
		// notifications is shown.
		notificationManager.cancel(0);
		notificationManager.notify(0, notification);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id extra is stored as an int, so it is read with getInt; every
			// other key is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 获取病历详情的信息
	 */
	private void getCaseParticular(final Context ctx,int clinicalid,int type,int basicsid) {
		
		// With no network device available the tap is dropped without any message or retry.
		if (!NetUtil.isNetDeviceAvailable(SoftApplication.softApplication)) {
			return;
		}
		Request request = RequestMaker.getInstance().getCaseParticular(clinicalid,type, basicsid);

		requestNetWork(request, new HttpRequestAsyncTask.OnCompleteListener<CaseParticularResponse>() {

			@Override
			public void onComplete(CaseParticularResponse result, String resultString) {
				if (null != result && result.errCode == 0) {
					Intent intent = new Intent(ctx, HistoryCliActivity.class);
					intent.putExtra("templateMap", result.template);
					intent.putExtra("clinical", result.clinica);
					// frequenc 1 gives 首次病历; frequenc 3 gives 第 + numberArab2CN(3) + 次病历; a
					// negative value adds no titleName extra.
					if(result.frequenc >= 0){
						String titleName = "";
						if(result.frequenc == 1){
							titleName = "首次病历";
						}else{
							titleName = "第" + NumberUtils.numberArab2CN(result.frequenc) + "次病历";
						}
						intent.putExtra("titleName", titleName);
					}
					// FLAG_ACTIVITY_NEW_TASK is needed because ctx is the receiver's context, not
					// an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * 获取咨询详情的信息
	 */
	private void getConsultInfo(final Context ctx,final int type,final int consultid,final int state,final String doctorid) {
		
		if (!NetUtil.isNetDeviceAvailable(SoftApplication.softApplication)) {
			return;
		}
		Request request = RequestMaker.getInstance().getConsultingDetailRequest(type, consultid);
		requestNetWork(request, new HttpRequestAsyncTask.OnCompleteListener<ConsultDetailReponse>() {

			@Override
			public void onComplete(ConsultDetailReponse result, String resultString) {
				if (null != result && result.errCode == 0) {
					Intent intent = new Intent(ctx, ConsultHistoryActivity.class);
					intent.putExtra("ConsultDetailReponse", result);
					intent.putExtra("state", state);
					// consultid is sent as a String while state and type are sent as ints, so the
					// activity must read each with the matching getter.
					intent.putExtra("consultid", consultid + "");
					intent.putExtra("orderid", result.orderid);
					intent.putExtra("type", type);
					intent.putExtra("doctorid", doctorid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
				}
			}

		});

	}

	/**
	 * A new task is built for each request, and the listener is attached before execute so that it
	 * is in place when the parsed result and the raw string arrive.
	 */
	public <T> void requestNetWork(Request request, HttpRequestAsyncTask.OnCompleteListener<T> onCompleteListener) {
		HttpRequestAsyncTask httpRequestTask = new HttpRequestAsyncTask();
		httpRequestTask.setOnCompleteListener(onCompleteListener);
		httpRequestTask.execute(request);
	}
}
