/*
 * Robolectric tests of browsing a camera's TF card: records and snapshots are listed, played or
 * shown, deleted and paged over files placed in a local CameraServer's data folder.
 * cameraWithFiles sets up each test and must run first, because @After stops the server it makes.
 * openFromTheList then goes from the camera row's menu through a dialog to the record or snapshot
 * screen. Lists load asynchronously, so listOf waits for rows before a test uses them.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camerastub.CameraServer;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TFCardTest {
	private CameraServer server;
	private Ipcamera cam;

	@After
	public void stopCamera() {
		server.stop();
	}

	/** CAM1 online, with `count` files in the stand-in's folder, one second apart. */
	private void cameraWithFiles(String folder, int count) throws Exception {
		server = camera("CAM1");
		File dir = dataFolder(server, folder);
		// Each file is a copy of an app PNG stamped i seconds after a fixed base time, so
		// CAM1_count is the newest. The server sorts by that time, newest first.
		for (int i = 1; i <= count; i++) {
			File f = new File(dir, "CAM1_" + i + ".png");
			Files.copy(Paths.get("src/main/res/drawable/camera_online.png"), f.toPath());
			f.setLastModified(1700000000000L + i * 1000L);
		}
		settings(true, true);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", "secret", null));
		startMain();
		cam = MainActivity.cameraList.get(0);
		// The TF screens are opened only once the camera has reached status 3.
		waitFor(() -> cam.camera_status == 3);
	}

	/** The TF screen that the list's TF item opens: records (positive) or snapshots (negative). */
	private static <T extends android.app.Activity> T openFromTheList(Class<T> cls, int button) {
		// Uses row 1 of the camera list, so MainActivity must already be started. The button
		// chosen decides which screen the camera list starts, and started checks it is cls before
		// the test builds it from that intent.
		quickAction(context().getString(R.string.tf_files));
		answer(button);
		return start(cls, started(cls));
	}

	private static ListView listOf(android.app.Activity a, int id) throws InterruptedException {
		final ListView lv = (ListView) a.findViewById(id);
		// The adapter is filled from a background request, so the count is polled.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void recordsAreListedAndOneIsPlayed() throws Exception {
		cameraWithFiles("record", 2);
		TFCardActivity a = openFromTheList(TFCardActivity.class, DialogInterface.BUTTON_POSITIVE);
		ListView lv = listOf(a, R.id.tf_record_filelist);
		// Row 0 is the newest file, CAM1_2; records keep their full name.
		assertEquals("CAM1_2.png", text(row(lv, 0), R.id.time_text));
		// Clicking row 1 stores the older file as curFile and only queues a start of
		// TFCardVideoView. The test then builds that screen itself, without the queued intent.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("CAM1_1.png", TFCardActivity.curFile.name);
		assertEquals(TFCardVideoView.class.getName(), nextStarted(a).getComponent().getClassName());

		TFCardVideoView v = Robolectric.buildActivity(TFCardVideoView.class).setup().get();
		idle();
		// the statistics of the one frame that the library sent: 64 * 48 ARGB, 12 KB
		assertEquals("64 * 48 \uff0c1(" + context().getString(R.string.video_frame) + ")\uff0c12(KB)",
				((TextView) v.findViewById(R.id.video_status)).getText().toString());
		assertNotNull(TFCardActivity.curFile.cover);
		// Each tap on the listen button toggles audio, shown as playing and then stop.
		v.findViewById(R.id.bottom_listen).performClick();
		idle();
		assertEquals(context().getString(R.string.playing), ((TextView) v.findViewById(R.id.audio_status)).getText().toString());
		v.findViewById(R.id.bottom_listen).performClick();
		idle();
		assertEquals(context().getString(R.string.stop), ((TextView) v.findViewById(R.id.audio_status)).getText().toString());
		// After the snapshot, CamUtils.geticonPicture returns a picture for CAM1.
		v.findViewById(R.id.bottom_takepic).performClick();
		assertEquals(context().getString(R.string.snapshot_ok), ShadowToast.getTextOfLatestToast());
		assertNotNull(CamUtils.geticonPicture("CAM1"));
		// The video button toggles isShowing off and back on.
		v.findViewById(R.id.bottom_video).performClick();
		assertFalse(v.isShowing);
		v.findViewById(R.id.bottom_video).performClick();
		assertTrue(v.isShowing);
		v.findViewById(R.id.btn_back).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void recordNoLongerOnTheCardFailsToPlay() throws Exception {
		cameraWithFiles("record", 1);
		TFCardActivity a = openFromTheList(TFCardActivity.class, DialogInterface.BUTTON_POSITIVE);
		ListView lv = listOf(a, R.id.tf_record_filelist);
		// The file is deleted after the list loaded, so the player asks for a name that the server
		// answers with 404.
		assertTrue(new File(dataFolder(server, "record"), "CAM1_1.png").delete());
		lv.performItemClick(row(lv, 0), 0, 0);
		TFCardVideoView v = Robolectric.buildActivity(TFCardVideoView.class, nextStarted(a)).setup().get();
		idle();
		// A failed load shows stop and an alert; its positive button finishes the player.
		assertEquals(context().getString(R.string.stop), ((TextView) v.findViewById(R.id.video_status)).getText().toString());
		assertEquals("Loading failed: the file was not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(v.isFinishing());
	}

	@Test
	public void playbackStartsAgainWhenTheScreenResumes() throws Exception {
		cameraWithFiles("record", 1);
		TFCardActivity a = openFromTheList(TFCardActivity.class, DialogInterface.BUTTON_POSITIVE);
		ListView lv = listOf(a, R.id.tf_record_filelist);
		lv.performItemClick(row(lv, 0), 0, 0);
		ActivityController<TFCardVideoView> c = Robolectric.buildActivity(TFCardVideoView.class, nextStarted(a)).setup();
		idle();
		// The delete between pause and resume can only surface if resume requests the file again,
		// which the alert then proves.
		c.pause();
		// meanwhile the recording is gone from the card, so playing it again fails
		assertTrue(new File(dataFolder(server, "record"), "CAM1_1.png").delete());
		c.resume();
		idle();
		assertEquals("Loading failed: the file was not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void snapshotsAreListedDeletedAndShown() throws Exception {
		cameraWithFiles("snapshot", 3);
		// The negative button leads to the snapshot screen.
		TFCardImage a = openFromTheList(TFCardImage.class, DialogInterface.BUTTON_NEGATIVE);
		final ListView lv = listOf(a, R.id.tf_image_filelist);
		assertEquals(3, lv.getAdapter().getCount());
		// Snapshots are shown without the CAM1_ prefix, so CAM1_3.png reads as 3.png.
		assertEquals("3.png", text(row(lv, 0), R.id.time_text));
		// Delete removes the file on the server too, and the list reloads to 2 rows.
		row(lv, 0).findViewById(R.id.layout_delete).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertFalse(new File(dataFolder(server, "snapshot"), "CAM1_3.png").exists());

		// After the delete, row 1 is the oldest file, CAM1_1, kept in cur_item.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("CAM1_1.png", TFCardImage.cur_item.name);
		// Started with no extras, yet it shows CAM1_1.png, the file clicked before.
		activity_tf_image_view view = start(activity_tf_image_view.class, null);
		final ImageView img = (ImageView) view.findViewById(R.id.tf_image);
		waitFor(() -> img.getDrawable() != null);
		assertEquals("CAM1_1.png", ((TextView) view.findViewById(R.id.tf_image_name)).getText().toString());
	}

	@Test
	public void cardEmptiedByADeleteShowsNoFiles() throws Exception {
		cameraWithFiles("snapshot", 1);
		TFCardImage a = openFromTheList(TFCardImage.class, DialogInterface.BUTTON_NEGATIVE);
		row(listOf(a, R.id.tf_image_filelist), 0).findViewById(R.id.layout_delete).performClick();
		final TextView tip = (TextView) a.findViewById(R.id.loading_tfCard_image_list_tipes);
		// Deleting the only file leaves an empty card, shown by the no-files tip.
		waitFor(() -> tip.getText().toString().equals(context().getString(R.string.no_tf_file)));
		assertEquals(View.VISIBLE, tip.getVisibility());
	}

	@Test
	public void pagesTurnForwardAndBack() throws Exception {
		// 250 files against a server limit of 200 per search: page one holds CAM1_250 down to
		// CAM1_51.
		cameraWithFiles("snapshot", 250);
		TFCardImage a = openFromTheList(TFCardImage.class, DialogInterface.BUTTON_NEGATIVE);
		final ListView lv = listOf(a, R.id.tf_image_filelist);
		assertEquals(200, lv.getAdapter().getCount());
		a.findViewById(R.id.next_page).performClick();
		// The next page has 51 rows starting at 51.png, so CAM1_51 appears on both pages and the
		// page ends at CAM1_1.
		waitFor(() -> lv.getAdapter().getCount() == 51);
		assertEquals("51.png", text(row(lv, 0), R.id.time_text));
		a.findViewById(R.id.next_page).performClick();
		// Another next only shows the last-page toast.
		assertEquals(context().getString(R.string.laster_page), ShadowToast.getTextOfLatestToast());
		// last_page returns to the first page: 200 rows from 250.png.
		a.findViewById(R.id.last_page).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 200);
		assertEquals("250.png", text(row(lv, 0), R.id.time_text));
	}
}
