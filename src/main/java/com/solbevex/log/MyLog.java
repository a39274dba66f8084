/*
 * Logs any object, null included, at debug level under one fixed tag.
 */
package com.solbevex.log;

import android.util.Log;

public class MyLog {
	public static void p(Object o) {
		Log.d("wifisecurity", String.valueOf(o));
	}
}
