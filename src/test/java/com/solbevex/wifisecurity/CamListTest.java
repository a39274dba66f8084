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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** CAM1 on its stand-in, connected at the start when recon is true. */
	private Ipcamera startWithCamera(boolean recon) throws Exception {
		server = camera("CAM1");
		settings(recon, recon);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", "secret", null));
		startMain();
		final Ipcamera cam = MainActivity.cameraList.get(0);
		if (recon) {
			waitFor(() -> cam.camera_status == 3);
		}
		return cam;
	}

	private void tapRow(int position) {
		ListView lv = camList();
		lv.performItemClick(row(lv, position), position, position);
		idle();
	}

	private void quickAction(String title) {
		ListView lv = camList();
		row(lv, 1).findViewById(R.id.camlist_item_more).performClick();
		LinearLayout items = (LinearLayout) CamListActivity.getCameraListActivityCtx().window.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		fail("no item " + title);
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private Intent started(Class<?> cls) {
		Intent i = nextStarted(CamListActivity.getCameraListActivityCtx());
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void rowShowsTheCameraState() throws Exception {
		Ipcamera cam = startWithCamera(true);
		cam.disk_status = 25;
		cam.disk_capability = 30720;
		cam.temperature_status = 2650;
		cam.wifi_signal_level = 60;
		View row = row(camList(), 1);
		assertEquals("22.5G/30.0G", text(row, R.id.camlist_disk_info));
		assertEquals("26\u2103", text(row, R.id.camlist_temperature_status));
		assertEquals(R.drawable.wifi_80, shadowOf(((ImageView) row.findViewById(R.id.camlist_wifi_status)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.camera_online, shadowOf(((ImageView) row.findViewById(R.id.camlist_camera_status)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.camera_default, shadowOf(((ImageView) row.findViewById(R.id.camlist_item_img)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.camlist_alarm_status).getVisibility());

		// live video, then its snapshot becomes the row's picture
		tapRow(1);
		Intent i = started(VideoActivity1.class);
		assertEquals(0, i.getIntExtra("position", -1));
		VideoActivity1 video = org.robolectric.Robolectric.buildActivity(VideoActivity1.class, i).setup().get();
		idle();
		assertEquals(context().getString(R.string.playing), ((TextView) video.findViewById(R.id.video_status)).getText().toString());
		assertEquals(0, cam.snapShot());
		video.findViewById(R.id.btn_back).performClick();
		assertTrue(video.isFinishing());
		row = row(camList(), 1);
		assertNotEquals(R.drawable.camera_default, shadowOf(((ImageView) row.findViewById(R.id.camlist_item_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowOfACameraWithAWrongPasswordOffersTheEditScreen() throws Exception {
		Ipcamera cam = startWithCamera(true);
		cam.camera_status = 0;
		cam.error = -14;
		tapRow(1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, started(CamEditActivity.class).getIntExtra("position", -1));
		cam.error = -2;
		tapRow(1);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context().getResources().getStringArray(R.array.errors)[2]));
	}

	@Test
	public void withoutReconnectingTheConnectingScreenConnectsAndOpensTheScreen() throws Exception {
		Ipcamera cam = startWithCamera(false);
		tapRow(1);
		Intent i = started(CamConnectingActivity.class);
		assertEquals(CamListActivity.CAM_OPEN_ID, i.getIntExtra("intent", 0));
		i.putExtra("intent", CamListActivity.CAM_TF_VIDEO_ID);
		CamConnectingActivity c = org.robolectric.Robolectric.buildActivity(CamConnectingActivity.class, i).setup().get();
		waitFor(c::isFinishing);
		assertEquals(3, cam.camera_status);
		Intent next = nextStarted(c);
		assertEquals(TFCardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("position", -1));

		cam.pwd = "wrong";
		c = org.robolectric.Robolectric.buildActivity(CamConnectingActivity.class, i).setup().get();
		waitFor(c::isFinishing);
		assertNull(nextStarted(c));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context().getResources().getStringArray(R.array.errors)[14]));
	}

	@Test
	public void withNoNetworkATapShowsNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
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
		assertEquals(1, camList().getAdapter().getCount());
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
		assertEquals("http://127.0.0.1:" + cam.port + "/", shadowOf(w.webView).getLastLoadedUrl());
	}

	@Test
	public void wifiItemOpensTheGuideInWifiSetMode() throws Exception {
		Ipcamera cam = startWithCamera(true);
		quickAction(context().getString(R.string.item_wifi));
		Intent i = started(CamAddGuideStep6.class);
		assertTrue(i.getBooleanExtra("wifi_set", false));
		assertEquals(cam.port, ((com.solbevex.camlib.CamSearchedInfo) i.getSerializableExtra("searched_info")).port);
	}

	@Test
	public void tfItemOnlyWithACardAndItOffersRecordsOrImages() throws Exception {
		Ipcamera cam = startWithCamera(true);
		ListView lv = camList();
		row(lv, 1).findViewById(R.id.camlist_item_more).performClick();
		assertEquals(4, ((LinearLayout) CamListActivity.getCameraListActivityCtx().window.getContentView()).getChildCount());
		cam.disk_status = -2;
		quickAction(context().getString(R.string.tf_files));
		answer(DialogInterface.BUTTON_NEGATIVE);
		started(TFCardImage.class);
		cam.disk_status = 40;
		quickAction(context().getString(R.string.tf_files));
		answer(DialogInterface.BUTTON_POSITIVE);
		started(TFCardActivity.class);
	}
}
