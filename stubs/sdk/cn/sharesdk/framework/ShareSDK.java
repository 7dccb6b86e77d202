package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social-share service, which is not available here. Sharing goes
 * through Android's own share chooser (see OnekeyShare), so there is nothing to start or stop.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
