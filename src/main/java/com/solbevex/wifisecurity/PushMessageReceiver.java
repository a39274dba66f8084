/*
 * Forwards the push message text and extras to CamListActivity as a broadcast of its own, gated by
 * the push settings.
 */
package com.solbevex.wifisecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands a push message on to the camera list while receiving is on and the list is in the
 * foreground, or receiving in the background is on too.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Example: with receiving on, the list in the background and background receiving off, the
		// message is dropped.
		if (MainActivity.recPushMsg && (CamListActivity.isForeground || MainActivity.backgroundRecPushMsg)) {
			Intent msg = new Intent(CamListActivity.MESSAGE_RECEIVED_ACTION);
			// The message and the extras are copied as strings under CamListActivity's keys.
			msg.putExtra(CamListActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msg.putExtra(CamListActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msg);
		}
	}
}
