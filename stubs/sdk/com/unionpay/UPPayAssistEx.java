package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin, a billing service that is not available here. The
 * plugin's screen is PayActivity, which never takes money and answers pay_result "cancel".
 */
public class UPPayAssistEx {
	private static final int PLUGIN_VALID = 0;
	private static final int REQUEST_PAY = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
		return PLUGIN_VALID;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
