/*
 * Reports the active network as -1, 0 or 1; MainActivity turns the result into its reconnect
 * decision.
 */
package com.solbevex.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	/**
	 * -1 no network, 0 mobile, 1 wifi.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than Wi-Fi counts as mobile, 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}
}
