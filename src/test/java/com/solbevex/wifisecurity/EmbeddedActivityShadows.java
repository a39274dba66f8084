/*
 * Robolectric shadows for tests that enable them. They let the framework's own embedding of one
 * activity in another work, so getParent returns the host. They also keep the SDK-sandbox check
 * from claiming any intent.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side shadows that let the framework's own embedding (ActivityGroup, LocalActivityManager)
 * run under Robolectric, so that an embedded activity's getParent() is its host.
 */
public class EmbeddedActivityShadows {

	@Implements(Activity.class)
	public static class ShadowEmbeddedActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			// The shadow's own parent wins when it is set. Otherwise the mParent field that the
			// framework filled while attaching the activity is read by reflection.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent is handled as an SDK-sandbox activity intent. Applies
			// only from API 34.
			return false;
		}
	}
}
