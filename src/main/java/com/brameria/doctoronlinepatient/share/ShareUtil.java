/*
 * A single shared instance fills a OnekeyShare dialog with a fixed notification icon and title,
 * the given text followed by two spaces, and the silent flag, then shows it in the given context.
 * A platform of null leaves the platform unset.
 */
package com.brameria.doctoronlinepatient.share;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brameria.doctoronlinepatient.R;

public class ShareUtil {

	private static ShareUtil shareUtil = new ShareUtil();

	private ShareUtil() {
	};

	public static ShareUtil getInstance() {
		return shareUtil;
	}

	public void showShare(Context context, boolean silent, String platform,
			String text) {
		OnekeyShare oks = new OnekeyShare();
		// 设置通知栏图标和标题，分享对话框的默认标题同样是这些
		oks.setNotification(R.drawable.ic_launcher, "御医在线");
		// 分享对话框的标题，可以被通知栏标题代替
		oks.setTitle("御医在线");
		// 分享的文本
		oks.setText(text + "  ");

		oks.setAddress("12345678901");
		oks.setSilent(silent);
		// 指定平台时直接分享到该平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(context);
	}
}
