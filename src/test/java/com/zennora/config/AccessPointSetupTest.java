/*
 * Robolectric tests of adding a camera through its own access point. CameraAPSearchctivity lists
 * the scanned camera networks. AddCamerabyAPDialog picks a router and key, joins the camera's
 * network, sends the router settings to the camera and saves it. Wi-Fi state is faked through
 * WifiManager's shadow, and a join is simulated by setting connection and DHCP info and
 * broadcasting NETWORK_STATE_CHANGED. The camera is a CameraServer on localhost given as the
 * gateway, and the dialog's delayed steps are reached by advancing the main looper's clock.
 */
package com.zennora.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import camerastub.CameraServer;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.wifisecurity.MainActivity;
import com.solbevex.wifisecurity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccessPointSetupTest {
	private Context context;
	private WifiManager wifi;
	private CameraServer server;
	private CameraAPSearchctivity screen;
	private AddCamerabyAPDialog dialog;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Serves CAM7 only, on a port the system chooses.
		server = new CameraServer(0, Files.createTempDirectory("camera").toFile(), "admin", "secret");
		System.setProperty("camlib.cameras", "CAM7,Cam CAM7,127.0.0.1," + server.getPort());
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("IPCAM_A", "02:00:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("IPCAM_SAVED", "02:00:00:00:00:02", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("", "02:00:00:00:00:03", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Home", "02:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		// CAM3 is saved with ssid IPCAM_SAVED, which keeps that network out of the search list.
		context.getSharedPreferences("cam_info", Context.MODE_PRIVATE).edit().putString("cameras", new com.google.gson.Gson().toJson(Arrays.asList(
				new Ipcamera(1, 0, "CAM3", "Old", "", 0, 0, "admin", "", "IPCAM_SAVED")))).commit();
		// MainActivity starts first, so CAM3 is index 0 of cameraList and the added camera becomes
		// index 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		screen = Robolectric.buildActivity(CameraAPSearchctivity.class).setup().get();
		// Moves the main looper one second ahead so work the search screen posted with a delay
		// runs.
		idleFor(1);
	}

	@After
	public void stopCamera() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		server.stop();
	}

	private static void idleFor(double seconds) {
		// Advances the main looper's clock and runs every task due within it, so posted delays
		// pass without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private String status() {
		return ((TextView) dialog.findViewById(R.id.progressBar2_text)).getText().toString();
	}

	/**
	 * Unlike TestSupport.waitFor, each round also moves the clock 0.1 s, for steps that combine
	 * the server's threads with delayed posts.
	 */
	private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idleFor(0.1);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The system reports the phone joined ssid; the camera's network has it as gateway. */
	private void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = AddCamerabyAPDialog.lookupHost("127.0.0.1");
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Type 1 is ConnectivityManager.TYPE_WIFI.
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
		idleFor(0);
	}

	private void click(int id) {
		dialog.findViewById(id).performClick();
		idleFor(0);
	}

	/** Opens the dialog for IPCAM_A and chooses Home with key. */
	private void chooseRouter(String key) {
		ListView cams = (ListView) screen.findViewById(R.id.searched_list);
		// Of the four scan results only IPCAM_A is listed; IPCAM_SAVED, the empty SSID and Home
		// are left out.
		assertEquals(1, cams.getAdapter().getCount());
		cams.performItemClick(cams.getAdapter().getView(0, null, cams), 0, 0);
		dialog = (AddCamerabyAPDialog) ShadowDialog.getLatestDialog();
		// Three seconds let the dialog's router scan finish before its list is read.
		idleFor(3);
		ListView routers = (ListView) dialog.findViewById(R.id.wifi_list);
		// Two routers are listed; position 1 is Home, the network the key is typed for.
		assertEquals(2, routers.getAdapter().getCount());
		routers.performItemClick(routers.getAdapter().getView(1, null, routers), 1, 1);
		((EditText) dialog.findViewById(R.id.network_pwd_edit)).setText(key);
		click(R.id.button);
	}

	@Test
	public void wholeFlowSavesTheCameraWithItsNetwork() throws Exception {
		chooseRouter("home key");
		// Joining Home and then IPCAM_A leads the dialog to ask for the camera password.
		joined("Home");
		joined("IPCAM_A");
		final TextView title = (TextView) dialog.findViewById(R.id.wifi_scan_tipes);
		waitFor(() -> title.getText().toString().endsWith(context.getString(R.string.login_pwd)));
		((EditText) dialog.findViewById(R.id.camera_pwd_edit)).setText("secret");
		click(R.id.button);
		// The router SSID and key reach the server through set_params, which keeps them in params.
		waitFor(() -> server.params.containsKey("wifi_ssid"));
		assertEquals("Home", server.params.get("wifi_ssid"));
		assertEquals("home key", server.params.get("wifi_wpapsk"));
		// once the camera has taken the setting, the app asks the system to join Home again
		waitFor(() -> wifi.getConfiguredNetworks().size() == 3);
		joined("Home");
		// After Home is joined again, the field holds the camera's name from camlib.cameras, ready
		// to confirm.
		assertEquals("Cam CAM7", ((EditText) dialog.findViewById(R.id.camera_pwd_edit)).getText().toString());
		click(R.id.button);
		// The new camera follows CAM3, keeps the AP SSID and typed password, and the search screen
		// finishes.
		Ipcamera cam = MainActivity.cameraList.get(1);
		assertEquals("CAM7", cam.id);
		assertEquals("IPCAM_A", cam.ssid);
		assertEquals("secret", cam.pwd);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongKeyAndFailuresAreShown() throws Exception {
		chooseRouter("bad key");
		// An authentication error broadcast shows the wrong-password status. 1.5 s later the key
		// field is visible again.
		context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idleFor(0);
		assertEquals(context.getString(R.string.error_pwd), status());
		idleFor(1.5);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.setting_network_pwd_layout).getVisibility());
		// the camera's network can't be joined
		shadowOf(wifi).setAddNetworkFailure();
		// With addNetwork failing, joining Home ends in the camera failure status. After 3 s both
		// the dialog and the screen close.
		joined("Home");
		assertEquals(context.getString(R.string.failed_connect_camera), status());
		idleFor(3);
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void routerThatCantBeJoinedOrACameraThatDoesNotAnswerCloseTheDialog() throws Exception {
		// Failing addNetwork before the choice makes joining the router itself fail.
		shadowOf(wifi).setAddNetworkFailure();
		chooseRouter("home key");
		assertEquals(context.getString(R.string.failed_connect_router), status());
		idleFor(3);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cameraThatDoesNotAnswerFailsTheAdding() throws Exception {
		// The server stops first, so the camera never answers and the dialog reports that adding
		// failed.
		server.stop();
		chooseRouter("home key");
		joined("Home");
		joined("IPCAM_A");
		waitFor(() -> status().equals(context.getString(R.string.add_camera_failed)));
	}
}
