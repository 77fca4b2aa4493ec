// Host part, not the app's: Robolectric on SDK 35 has no system context, so the check that
// LocalActivityManager.startActivity makes for SDK sandbox activities fails. No activity here is one.
package com.belleren.processmgr;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * isInAndroidSdk = false because the class is not in the public SDK, so Robolectric finds it by
 * name.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
