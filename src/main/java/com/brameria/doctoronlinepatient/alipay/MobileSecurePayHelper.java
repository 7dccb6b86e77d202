/*
 * Checks whether any installed service answers an intent named after the IAlixPay interface, and
 * if none does, shows an install hint dialog.
 */
package com.brameria.doctoronlinepatient.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.alipay.android.app.IAlixPay;
import com.brameria.doctoronlinepatient.R;

/**
 * 检测支付宝安全支付服务是否可用,不可用时提示用户安装
 */
public class MobileSecurePayHelper {
	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		boolean installed = !context.getPackageManager().queryIntentServices(new Intent(IAlixPay.class.getName()), 0).isEmpty();
		if (!installed) {
			// The dialog's button has no action and the method returns false at once; the context
			// must be able to host a dialog.
			new AlertDialog.Builder(context).setTitle(R.string.confirm_install_hint).setMessage(R.string.confirm_install)
					.setPositiveButton(R.string.Ensure, null).show();
		}
		return installed;
	}
}
