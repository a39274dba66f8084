/*
 * Process-wide setup: keeps the Application in app, which CamUtils.getIconFile needs, and starts
 * the camera library with Ipcamera as its callback class.
 */
package com.solbevex.wifisecurity;

import android.app.Application;
import android.os.Build;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.Ipcamera;

public class MyApplication extends Application {
	public static MyApplication app;
	private static boolean camLibStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// The camera library is started once per process; its callbacks go to Ipcamera.
		if (!camLibStarted) {
			// Also passes the OS release and the processor count.
			CamLib.initIpcamLib(Ipcamera.class, null, "1.0", Build.VERSION.RELEASE,
					Runtime.getRuntime().availableProcessors(), 0);
			camLibStarted = true;
		}
	}
}
