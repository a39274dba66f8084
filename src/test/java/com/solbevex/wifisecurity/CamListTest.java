/*
 * Robolectric tests of the camera list screen against a CameraServer. They cover what a row shows
 * from the camera's report, what tapping a row opens in each connection state, and the quick
 * actions delete, edit, advanced settings and Wi-Fi. startWith saves CAM1 with a given password
 * and starts the main screen. When recon is true it also waits until the camera's status is no
 * longer 1. The server field is stopped after every test. Row 0 is the header, so CAM1 is row 1.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import camerastub.CameraServer;

import com.solbevex.camlib.Ipcamera;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamListTest {
	private CameraServer server;

	@After
	public void stopCamera() {
		if (server != null) {
			server.stop();
		}
	}

	private Ipcamera startWithCamera(boolean recon) throws Exception {
		server = camera("CAM1");
		return startWith(recon, "secret");
	}

	/** CAM1 saved with this password; with recon, connected at the start. */
	private Ipcamera startWith(boolean recon, String pwd) throws Exception {
		settings(recon, recon);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", pwd, null));
		startMain();
		final Ipcamera cam = MainActivity.cameraList.get(0);
		if (recon) {
			waitFor(() -> cam.camera_status != 1);
		}
		return cam;
	}

	private static int shownResId(View row, int id) {
		// Reads which drawable resource an image view was given.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tapRow(int position) {
		ListView lv = camList();
		lv.performItemClick(row(lv, position), position, position);
		idle();
	}

	@Test
	public void rowShowsTheStateTheCameraReportsAndOpensLiveVideo() throws Exception {
		server = camera("CAM1");
		// temperature_status 2650 must be shown as "26℃", so the raw number is divided by 100 and
		// cut to a whole degree (26.5 becomes 26). alarm_status=1 makes the alarm icon visible.
		Files.writeString(dataFolder(server, "camera.properties").toPath(), "alarm_status=1\ntemperature_status=2650\n");
		startWith(true, "secret");
		View row = row(camList(), 1);
		long totalMb = server.dataDir.getTotalSpace() / (1024 * 1024);
		// The expected disk size is the data folder's total space in megabytes, divided by 1024
		// and shown with one decimal; 512000 MB gives "/500.0G".
		assertTrue(text(row, R.id.camlist_disk_info).endsWith(String.format("/%.1fG", totalMb / 1024.0)));
		assertEquals("26\u2103", text(row, R.id.camlist_temperature_status));
		assertEquals(View.VISIBLE, row.findViewById(R.id.camlist_alarm_status).getVisibility());
		assertEquals(R.drawable.camera_online, shownResId(row, R.id.camlist_camera_status));
		assertEquals(R.drawable.camera_default, shownResId(row, R.id.camlist_item_img));

		tapRow(1);
		Intent i = started(VideoActivity1.class);
		// The video screen gets the index into cameraList, 0, even though the tapped row is 1.
		assertEquals(0, i.getIntExtra("position", -1));
		VideoActivity1 video = org.robolectric.Robolectric.buildActivity(VideoActivity1.class, i).setup().get();
		idle();
		assertEquals(context().getString(R.string.playing), ((TextView) video.findViewById(R.id.video_status)).getText().toString());
		video.findViewById(R.id.btn_back).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void cameraWithoutACardShowsNoDiskAndNoTfItem() throws Exception {
		server = camera("CAM1");
		// Without the snapshot and record folders the camera reports no card.
		assertTrue(dataFolder(server, "snapshot").delete() && dataFolder(server, "record").delete());
		startWith(true, "secret");
		View row = row(camList(), 1);
		assertEquals(View.GONE, row.findViewById(R.id.camlist_disk_info).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.camlist_alarm_status).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.camlist_temperature_status).getVisibility());
		row.findViewById(R.id.camlist_item_more).performClick();
		// The more menu then has 4 items, with no entry for the card.
		assertEquals(4, ((LinearLayout) CamListActivity.getCameraListActivityCtx().window.getContentView()).getChildCount());
	}

	@Test
	public void rowOfACameraWithAWrongPasswordOffersTheEditScreen() throws Exception {
		server = camera("CAM1");
		Ipcamera cam = startWith(true, "wrong");
		// A wrong password leaves the camera with error -14.
		assertEquals(-14, cam.error);
		tapRow(1);
		// Confirming the dialog opens the edit screen for camera 0.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, started(CamEditActivity.class).getIntExtra("position", -1));
		// With the camera stopped, reconnecting with the right password fails, and a tap shows the
		// connection-failed toast.
		server.stop();
		startWith(true, "secret");
		tapRow(1);
		assertEquals("Connection failed: the camera does not answer", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutReconnectingTheConnectingScreenConnectsAndOpensTheScreen() throws Exception {
		// Without recon the camera has not connected, so a tap goes through the connecting screen.
		Ipcamera cam = startWithCamera(false);
		tapRow(1);
		Intent i = started(CamConnectingActivity.class);
		assertEquals(CamListActivity.CAM_OPEN_ID, i.getIntExtra("intent", 0));
		// The request is switched to card video, to check that after connecting the screen starts
		// TFCardActivity for the same position.
		i.putExtra("intent", CamListActivity.CAM_TF_VIDEO_ID);
		CamConnectingActivity c = org.robolectric.Robolectric.buildActivity(CamConnectingActivity.class, i).setup().get();
		waitFor(c::isFinishing);
		assertEquals(3, cam.camera_status);
		Intent next = nextStarted(c);
		assertEquals(TFCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("position", -1));

		// The same request against a stopped camera finishes without starting anything, and the
		// toast ends with errors[2].
		server.stop();
		c = org.robolectric.Robolectric.buildActivity(CamConnectingActivity.class, i).setup().get();
		waitFor(c::isFinishing);
		assertNull(nextStarted(c));
		assertEquals(context().getString(R.string.connecting_fail_tip) + context().getResources().getStringArray(R.array.errors)[2],
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoNetworkATapShowsNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a tap shows the no-network toast instead of connecting.
		shadowOf(cm).setActiveNetworkInfo(null);
		startWithCamera(false);
		tapRow(1);
		assertEquals(context().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerOpensTheWaysToAdd() throws Exception {
		startWithCamera(false);
		tapRow(0);
		started(CamAddWaysActivity.class);
	}

	@Test
	public void deleteRemovesTheCameraAfterConfirming() throws Exception {
		startWithCamera(true);
		quickAction(context().getString(R.string.item_delete));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, MainActivity.cameraList.size());
		// Only the header row is left.
		assertEquals(1, camList().getAdapter().getCount());
		// Starting again shows the deletion was saved, not only made in memory.
		startMain();
		assertEquals(0, MainActivity.cameraList.size());
	}

	@Test
	public void editSavesAndReconnectsTheCamera() throws Exception {
		final Ipcamera cam = startWithCamera(true);
		quickAction(context().getString(R.string.item_edit));
		CamEditActivity e = org.robolectric.Robolectric.buildActivity(CamEditActivity.class, started(CamEditActivity.class)).setup().get();
		assertEquals("Door", ((EditText) e.findViewById(R.id.alias)).getText().toString());
		((EditText) e.findViewById(R.id.alias)).setText("Back door");
		((EditText) e.findViewById(R.id.pwd)).setText("wrong");
		e.findViewById(R.id.save_btn).performClick();
		// Saving reconnects with the new password, so the error turns to -14.
		waitFor(() -> cam.error == -14);
		startMain();
		assertEquals("Back door", MainActivity.cameraList.get(0).alias);
	}

	@Test
	public void advancedSettingsOpenTheCameraPage() throws Exception {
		Ipcamera cam = startWithCamera(true);
		quickAction(context().getString(R.string.item_advance_set));
		Intent i = started(MyWebView.class);
		assertEquals(CamListActivity.CAM_SET_ID, i.getIntExtra("intent", 0));
		MyWebView w = org.robolectric.Robolectric.buildActivity(MyWebView.class, i).setup().get();
		// The page loaded is the camera's own address and port.
		assertEquals("http://127.0.0.1:" + cam.port + "/", shadowOf(w.webView).getLastLoadedUrl());
	}

	@Test
	public void wifiItemOpensTheGuideInWifiSetMode() throws Exception {
		Ipcamera cam = startWithCamera(true);
		quickAction(context().getString(R.string.item_wifi));
		Intent i = started(CamAddGuideStep6.class);
		assertTrue(i.getBooleanExtra("wifi_set", false));
		// The guide gets the camera's port in searched_info.
		assertEquals(cam.port, ((com.solbevex.camlib.CamSearchedInfo) i.getSerializableExtra("searched_info")).port);
	}
}
