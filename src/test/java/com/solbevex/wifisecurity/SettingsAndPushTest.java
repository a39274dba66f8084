/*
 * Robolectric tests of the reconnect and push settings screens and of push-message delivery,
 * checked through MainActivity's static fields and JPushInterface.tags. Each test seeds shared
 * preferences through TestSupport and starts MainActivity. It then toggles checkboxes on a
 * settings screen and checks the flags. A second startMain then shows which values were stored and
 * read back.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import camerastub.CameraServer;

import cn.jpush.android.api.JPushInterface;

import com.solbevex.camlib.Ipcamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

	@Test
	public void reconnectOnWifiConnectsAndStopsTheCamerasAtOnce() throws Exception {
		// The active network is reported as connected Wi-Fi, so only the Wi-Fi reconnect box
		// changes recontable here, as the asserts before and after the mobile box show.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		CameraServer server = camera("CAM1");
		settings(false, false);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", "secret", null));
		startMain();
		final Ipcamera cam = MainActivity.cameraList.get(0);
		assertFalse(MainActivity.ctx.recontable);
		ConnectSettingActivity s = start(ConnectSettingActivity.class, null);
		CheckBox wifi = (CheckBox) s.findViewById(R.id.cb_wifi_recon);
		assertFalse(wifi.isChecked());
		((CheckBox) s.findViewById(R.id.cb_mobile_recon)).setChecked(true);
		// Turning on mobile reconnect alone leaves recontable false and the camera idle at status
		// 0.
		assertFalse(MainActivity.ctx.recontable);
		assertEquals(0, cam.camera_status);
		wifi.setChecked(true);
		// Connecting runs off the main thread, so the test polls for status 3 rather than idling
		// once.
		waitFor(() -> cam.camera_status == 3);
		assertTrue(MainActivity.ctx.recontable);
		wifi.setChecked(false);
		// Stopping happens on the main thread: one idle brings the status back to 0 and clears
		// recontable.
		idle();
		assertEquals(0, cam.camera_status);
		assertFalse(MainActivity.ctx.recontable);
		wifi.setChecked(true);
		// A fresh start reads both flags back, which shows that the checkbox changes were stored.
		startMain();
		assertTrue(MainActivity.wifiReconable && MainActivity.mobileReconable);
		server.stop();
	}

	@Test
	public void pushSettingsGiveOrClearTheTagsAndAreKept() {
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", "", null),
				new Ipcamera(0, 2, "CAM2", "Yard", null, 0, 0, "admin", "", null));
		startMain();
		// Each saved camera's id becomes a push tag at start.
		assertEquals(new HashSet<String>(Arrays.asList("CAM1", "CAM2")), JPushInterface.tags);
		JpushSettingActivity s = start(JpushSettingActivity.class, null);
		CheckBox background = (CheckBox) s.findViewById(R.id.cb_jpush_background_set);
		background.setChecked(true);
		assertTrue(MainActivity.backgroundRecPushMsg);
		((CheckBox) s.findViewById(R.id.cb_jpush_set)).setChecked(false);
		// Turning push off clears every tag, hides the background option and also resets
		// backgroundRecPushMsg.
		assertTrue(JPushInterface.tags.isEmpty());
		assertEquals(View.GONE, background.getVisibility());
		assertFalse(MainActivity.backgroundRecPushMsg);
		assertTrue(ShadowLog.getLogsForTag("gotresult").get(0).msg.startsWith("Set tag and alias success"));
		// A new start must keep both push flags off.
		startMain();
		assertFalse(MainActivity.recPushMsg);
		assertFalse(MainActivity.backgroundRecPushMsg);
	}

	/**
	 * Sends a MESSAGE_RECEIVED broadcast in the app package's category and reports whether a
	 * "wifisecurity" log line shows both this message and its extras. Clearing the log first stops
	 * an earlier delivery from matching.
	 */
	private boolean delivered(String message) {
		ShadowLog.clear();
		context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory(context().getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":1}"));
		idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wifisecurity")) {
			if (item.msg.contains("message : " + message) && item.msg.contains("extras : {\"id\":1}")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pushMessagesReachTheListWhenReceivingAllowsIt() {
		ActivityController<MainActivity> main = startMain();
		// Delivery is logged in the foreground and refused once MainActivity is paused. It is
		// allowed again while paused when backgroundRecPushMsg is set, and refused whenever
		// recPushMsg is false.
		assertTrue(delivered("alarm 1"));
		main.pause();
		assertFalse(delivered("alarm 2"));
		MainActivity.backgroundRecPushMsg = true;
		assertTrue(delivered("alarm 3"));
		MainActivity.recPushMsg = false;
		assertFalse(delivered("alarm 4"));
	}
}
