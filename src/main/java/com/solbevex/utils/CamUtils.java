/*
 * Small helpers the screens share: starting an activity with a slide transition, toasts, and the
 * per-camera snapshot file that Ipcamera.snapShot writes and geticonPicture reads.
 */
package com.solbevex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.solbevex.wifisecurity.MyApplication;

import java.io.File;

public class CamUtils {

	/**
	 * Starts cls from act with the given extras (may be null), then slides.
	 */
	public static void startActivity(Activity act, Class<?> cls, Bundle extras) {
		Intent i = new Intent(act, cls);
		if (extras != null) {
			i.putExtras(extras);
		}
		act.startActivity(i);
		// The transition is overridden right after startActivity; screens also call
		// activityLaunchAnim after finish.
		activityLaunchAnim(act);
	}

	public static void activityLaunchAnim(Activity act) {
		act.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static void showShortToast(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Where the camera's last snapshot is kept.
	 */
	public static File getIconFile(String id) {
		// For example, id 7 maps to icon_7.png in the app's files directory; this needs
		// MyApplication.app to be set.
		return new File(MyApplication.app.getFilesDir(), "icon_" + id + ".png");
	}

	/**
	 * The camera's last snapshot, or null when there is none.
	 */
	public static Bitmap geticonPicture(String id) {
		File f = getIconFile(id);
		if (!f.exists()) {
			return null;
		}
		// decodeFile yields null if the file can't be decoded.
		return BitmapFactory.decodeFile(f.getPath());
	}
}
