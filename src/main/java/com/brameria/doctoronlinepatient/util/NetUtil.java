/*
 * Reports whether the device has an active, connected network.
 */
package com.brameria.doctoronlinepatient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtil {

	public static boolean isNetDeviceAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline rather than
		// throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetAvailable(Context context) {
		// Gives the same answer; no check beyond the connection state is made.
		return isNetDeviceAvailable(context);
	}
}
