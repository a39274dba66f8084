/*
 * Stand-in for the push service SDK's JPushInterface (the SDK and its server can't be had here).
 * It keeps the tags it is handed, as the service would for this device, and answers success.
 * The message broadcast's action and extras are the ones the push service sends.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The tags this device is registered under. */
	public static Set<String> tags = new HashSet<String>();

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new HashSet<String>(newTags);
		if (callback != null) {
			// The callback runs before setTags returns, always with code 0, unlike the SDK, which
			// answers asynchronously and may report errors.
			callback.gotResult(0, null, newTags);
		}
	}
}
