/*
 * Robolectric tests of connecting and searching. A saved camera that no server answers must end
 * offline with error -1. A search must find a running CameraServer and open the searched list.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;

import camerastub.CameraServer;

import com.solbevex.camlib.Ipcamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest {
	private CameraServer server;

	@After
	public void stopCamera() {
		if (server != null) {
			server.stop();
		}
	}

	private Ipcamera startWith(String pwd) throws InterruptedException {
		settings(true, true);
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", pwd, null));
		startMain();
		final Ipcamera cam = MainActivity.cameraList.get(0);
		// Returns once the camera's status has moved off 1, so the assertions see the result of
		// connecting.
		waitFor(() -> cam.camera_status != 1);
		return cam;
	}

	@Test
	public void cameraNotOnTheNetworkEndsOfflineWithError1() throws Exception {
		// An empty camlib.cameras property lists no cameras, so CAM1 is not found.
		System.setProperty("camlib.cameras", "");
		Ipcamera cam = startWith("secret");
		assertEquals(0, cam.camera_status);
		assertEquals(-1, cam.error);
	}

	@Test
	public void searchFindsAListedCameraAndOpensTheList() throws Exception {
		server = camera("CAM5");
		startMain();
		CamSearchingActivity a = start(CamSearchingActivity.class, null);
		// Runs the main looper for two seconds so the search has time to report.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// Exactly one camera, CAM5, must be found.
		assertEquals(1, MainActivity.camSearchList.size());
		assertEquals("CAM5", MainActivity.camSearchList.get(0).id);
		assertEquals(CamAddSearchedActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
