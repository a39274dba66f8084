/*
 * Robolectric tests of adding a camera: the ways screen, the guide that sends a chosen Wi-Fi
 * network to a camera, and the manual add screen. guideExtras starts a CameraServer for CAM1
 * offering three networks and runs the search. It types the account into the searched list, taps
 * the camera, and returns the intent started for CamAddGuideStep6_2. Later guide steps are started
 * with that intent. The server field is stopped after each test. Results are read from started
 * intents, toasts, the parameters the camera received and the saved camera list.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camerastub.CameraServer;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.zennora.config.CameraAPSearchctivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	private CameraServer server;

	@After
	public void stopCamera() {
		if (server != null) {
			server.stop();
		}
	}

	private static String startedClass(android.app.Activity a) {
		// Returns the class name of the next activity that a started.
		return nextStarted(a).getComponent().getClassName();
	}

	/** The extras that the searched list hands the guide for CAM1 on its stand-in. */
	private Intent guideExtras(String pwd) throws Exception {
		server = camera("CAM1");
		// Three networks, in rssi order Weak 20, Home 80 and Cafe 50, with auth codes 3, 4 and 0.
		Files.writeString(dataFolder(server, "networks.json").toPath(),
				"[{\"ssid\":\"Weak\",\"rssi\":20,\"auth\":3},{\"ssid\":\"Home\",\"rssi\":80,\"auth\":4},{\"ssid\":\"Cafe\",\"rssi\":50,\"auth\":0}]");
		settings(true, true);
		startMain();
		// The search runs before the list screen opens, so the list has CAM1 to show.
		com.solbevex.camlib.CamLib.startSearchCam();
		CamAddSearchedActivity list = start(CamAddSearchedActivity.class, null);
		((EditText) list.findViewById(R.id.user)).setText("admin");
		((EditText) list.findViewById(R.id.pwd)).setText(pwd);
		ListView lv = (ListView) list.findViewById(R.id.searched_list);
		assertEquals("Cam CAM1", text(row(lv, 0), R.id.cam_searched_alias));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent i = nextStarted(list);
		assertEquals(CamAddGuideStep6_2.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("guide", 0));
		return i;
	}

	@Test
	public void waysOpenSearchManualAndAccessPointSetup() {
		CamAddWaysActivity a = start(CamAddWaysActivity.class, null);
		a.findViewById(R.id.btn_search_add).performClick();
		assertEquals(CamSearchingActivity.class.getName(), startedClass(a));
		a.findViewById(R.id.btn_manual_add).performClick();
		// The manual button is checked by its munual_add flag rather than by its target class.
		assertTrue(nextStarted(a).getBooleanExtra("munual_add", false));
		a.findViewById(R.id.btn_ap_add).performClick();
		assertEquals(CameraAPSearchctivity.class.getName(), startedClass(a));
	}

	@Test
	public void guideSendsTheChosenNetworkAndSavesTheSearchedCamera() throws Exception {
		Intent extras = guideExtras("secret");
		CamAddGuideStep6_2 q = start(CamAddGuideStep6_2.class, extras);
		// Both buttons are clicked on the same screen: btn_no starts step 10 and btn_yes starts
		// step 6.
		q.findViewById(R.id.btn_no).performClick();
		assertEquals(CamAddGuideStep10.class.getName(), startedClass(q));
		q.findViewById(R.id.btn_yes).performClick();
		CamAddGuideStep6 s6 = start(CamAddGuideStep6.class, nextStarted(q));
		final ListView nets = (ListView) s6.findViewById(R.id.searched_list);
		waitFor(() -> nets.getAdapter() != null);
		// Home (80) comes first and Weak (20) at row 2, so the networks are listed strongest
		// first.
		assertEquals("Home", text(row(nets, 0), R.id.ssidText));
		assertEquals("Weak", text(row(nets, 2), R.id.ssidText));
		nets.performItemClick(row(nets, 0), 0, 0);

		CamAddGuideStep7 s7 = start(CamAddGuideStep7.class, nextStarted(s6));
		// Next with an empty key on the WPA2 network shows the key tip and does not move on.
		s7.findViewById(R.id.btn_next_step).performClick();
		assertEquals(context().getString(R.string.wifi_key_tip), ShadowToast.getTextOfLatestToast());
		((EditText) s7.findViewById(R.id.pwd)).setText("home key");
		s7.findViewById(R.id.btn_next_step).performClick();
		// Waits until the camera has received the reboot request, then checks the network and key
		// it was sent.
		waitFor(() -> server.params.containsKey("reboot"));
		assertEquals("Home", server.params.get("wifi_ssid"));
		assertEquals("home key", server.params.get("wifi_wpapsk"));
		Intent save = nextStarted(s7);
		assertEquals(CamManualAddActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("home key", save.getStringExtra("wifi_pwd"));

		CamManualAddActivity add = start(CamManualAddActivity.class, save);
		assertEquals("Cam CAM1", ((EditText) add.findViewById(R.id.alias)).getText().toString());
		// A null key listener means the id cannot be edited for a searched camera.
		assertNull(((EditText) add.findViewById(R.id.id)).getKeyListener());
		add.findViewById(R.id.save_btn).performClick();
		final Ipcamera cam = MainActivity.cameraList.get(0);
		assertEquals("CAM1", cam.id);
		// The saved password is the account password typed in the searched list, not the Wi-Fi
		// key.
		assertEquals("secret", cam.pwd);
		// saved at the address that the search found it at
		String saved = context().getSharedPreferences("cam_info", Context.MODE_PRIVATE).getString("cameras", "");
		assertTrue(saved, saved.contains("\"host\":\"127.0.0.1\",\"port\":" + server.getPort() + ","));
		// online, the camera reports the signal of the network that the guide set
		waitFor(() -> cam.camera_status == 3);
		// Row 1 is used because row 0 of the camera list is the header.
		ImageView wifi = (ImageView) row(camList(), 1).findViewById(R.id.camlist_wifi_status);
		assertEquals(R.drawable.wifi_100, shadowOf(wifi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void openNetworkIsSentAtOnceAndStep10GoesOnToSaving() throws Exception {
		Intent extras = guideExtras("secret");
		CamSearchedWifiInfo open = new CamSearchedWifiInfo();
		open.ssid = "Cafe";
		// Replacing the wifi extra with the open Cafe network makes step 7 send it at start,
		// without asking for a key.
		extras.putExtra("wifi", open);
		CamAddGuideStep7 s7 = start(CamAddGuideStep7.class, extras);
		waitFor(() -> "Cafe".equals(server.params.get("wifi_ssid")));
		assertEquals(CamManualAddActivity.class.getName(), startedClass(s7));

		// Step 10 reuses the same extras; its title must be the second guidetitle entry.
		CamAddGuideStep10 s10 = start(CamAddGuideStep10.class, extras);
		assertEquals(context().getResources().getStringArray(R.array.guidetitle)[1],
				((TextView) s10.findViewById(R.id.guide_title)).getText().toString());
		s10.findViewById(R.id.btn_next_step).performClick();
		Intent save = nextStarted(s10);
		assertEquals(CamManualAddActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("CAM1", ((CamSearchedInfo) save.getSerializableExtra("searched_info")).id);
	}

	@Test
	public void wifiSetFlowReturnsToTheList() throws Exception {
		Intent extras = guideExtras("secret");
		// With wifi_set, the flow ends at MainActivity with a success toast instead of the save
		// screen.
		extras.putExtra("wifi_set", true);
		CamSearchedWifiInfo open = new CamSearchedWifiInfo();
		open.ssid = "Cafe";
		extras.putExtra("wifi", open);
		CamAddGuideStep7 s7 = start(CamAddGuideStep7.class, extras);
		assertEquals(context().getString(R.string.set_wifi_success), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), startedClass(s7));
	}

	@Test
	public void step6ShowsAWrongAccountAndACameraThatDoesNotAnswer() throws Exception {
		// A wrong account password makes step 6 show the user or password error.
		CamAddGuideStep6 s6 = start(CamAddGuideStep6.class, guideExtras("wrong"));
		final TextView tip = (TextView) s6.findViewById(R.id.no_searched_content_tip);
		waitFor(() -> tip.getText().length() > 0);
		assertEquals(context().getString(R.string.user_pwd_error), tip.getText().toString());

		// The first server is stopped here, because guideExtras starts a new one and overwrites
		// the field.
		server.stop();
		Intent extras = guideExtras("secret");
		// A networks file that is not a list makes step 6 show the searching timeout.
		Files.writeString(dataFolder(server, "networks.json").toPath(), "not a list");
		s6 = start(CamAddGuideStep6.class, extras);
		final TextView tip2 = (TextView) s6.findViewById(R.id.no_searched_content_tip);
		waitFor(() -> tip2.getText().length() > 0);
		assertEquals(context().getString(R.string.wifi_searching_timeout), tip2.getText().toString());

		// started without a camera: it is taken as offline
		extras.removeExtra("searched_info");
		// Without searched_info the screen shows the no-wifi tip.
		s6 = start(CamAddGuideStep6.class, extras);
		final TextView tip3 = (TextView) s6.findViewById(R.id.no_searched_content_tip);
		waitFor(() -> tip3.getText().length() > 0);
		assertEquals(context().getString(R.string.ap_guide_step4_nowifi), tip3.getText().toString());
	}

	@Test
	public void qrContentGivesTheIdAndModel() {
		startMain();
		// The QR content is tab-separated with the id first and the model third, so "QR77\tx\t5"
		// gives id QR77 and model 5.
		Intent extras = new Intent().putExtra("munual_add", true).putExtra("content", "QR77\tx\t5");
		CamManualAddActivity a = start(CamManualAddActivity.class, extras);
		assertEquals("QR77", ((EditText) a.findViewById(R.id.id)).getText().toString());
		((EditText) a.findViewById(R.id.alias)).setText("Shop");
		((EditText) a.findViewById(R.id.user)).setText("admin");
		a.findViewById(R.id.save_btn).performClick();
		assertEquals(5, MainActivity.cameraList.get(0).model);
	}
}
