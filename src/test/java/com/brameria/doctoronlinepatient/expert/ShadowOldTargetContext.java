/*
 * A Robolectric shadow over the framework context implementation that keeps all of its behaviour
 * except service intent validation, which runs only when the app's targetSdkVersion is at least
 * LOLLIPOP.
 */
package com.brameria.doctoronlinepatient.expert;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses a service intent that names no component only for apps that target Android 5 or
 * later; Robolectric refuses it always. This follows Android, for the app's implicit bind of the
 * Alipay service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOldTargetContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// LOLLIPOP is API 21: with a target of 19 the check is skipped and an implicit intent is
		// accepted, while with 21 or more the inherited check runs.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
