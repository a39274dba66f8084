/*
 * Starts the app with CAM1 listed in camlib.cameras and served by a local CameraServer, and CAM2
 * saved but not served. It waits until CAM1 reaches status 3 and CAM2 stays at 0. Then it prints
 * each camera row's name, info and a status word taken from the row's status icon.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import camerastub.CameraServer;

import com.solbevex.camlib.Ipcamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example (not part of the test run): a camera stand-in for CAM1 runs, two
 * cameras are saved, MainActivity starts as the launcher starts it, and each row of the camera
 * list is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		CameraServer server = camera("CAM1");
		settings(true, true);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Front door", null, 0, 0, "admin", "secret", null),
				new Ipcamera(0, 2, "CAM2", "Garden", null, 0, 0, "admin", "secret", null));
		startMain();
		waitFor(() -> MainActivity.cameraList.get(0).camera_status == 3
				&& MainActivity.cameraList.get(1).camera_status == 0);
		ListView list = camList();
		// Starts at 1 because row 0 is the add-camera header.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			ImageView status = (ImageView) row.findViewById(R.id.camlist_camera_status);
			int icon = shadowOf(status.getDrawable()).getCreatedFromResId();
			// A hidden icon reads as offline. Otherwise the icon's resource id picks the word, and
			// any other icon counts as failed.
			String shown = status.getVisibility() != View.VISIBLE ? "offline"
					: icon == R.drawable.camera_online ? "online"
					: icon == R.drawable.camera_connecting ? "connecting" : "failed";
			System.out.println(text(row, R.id.camlist_item_name) + "\t" + text(row, R.id.camlist_item_info) + "\t" + shown);
		}
		server.stop();
	}
}
