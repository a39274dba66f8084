/*
 * Robolectric tests of start-up and manual adding. Cameras saved through TestSupport must appear
 * in the list embedded in MainActivity. The manual add screen must save a camera, and refuse an
 * empty alias or an id already in the list.
 */
package com.solbevex.wifisecurity;

import static com.solbevex.wifisecurity.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solbevex.camlib.Ipcamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsSavedCamerasInTheEmbeddedList() {
		saveCameras(new Ipcamera(0, 2, "CAM1", "Door", null, 0, 0, "admin", "", null),
				new Ipcamera(0, 2, "CAM2", "Garden", null, 0, 0, "admin", "", null));
		MainActivity main = startMain().get();
		CamListActivity list = CamListActivity.getCameraListActivityCtx();
		// The list activity runs inside MainActivity, so its parent is the main screen.
		assertSame(main, list.getParent());
		ListView lv = camList();
		// Three rows: the header at 0 plus the two cameras.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Door", text(row(lv, 1), R.id.camlist_item_name));
		assertEquals("CAM2", text(row(lv, 2), R.id.camlist_item_info));
	}

	private CamManualAddActivity manualAdd(String alias, String user, String id) {
		Intent extras = new Intent().putExtra("munual_add", true);
		CamManualAddActivity a = start(CamManualAddActivity.class, extras);
		((EditText) a.findViewById(R.id.alias)).setText(alias);
		((EditText) a.findViewById(R.id.user)).setText(user);
		((EditText) a.findViewById(R.id.id)).setText(id);
		a.findViewById(R.id.save_btn).performClick();
		return a;
	}

	@Test
	public void manualAddSavesTheCameraAndRefusesEmptyAliasAndSameId() {
		startMain();
		CamManualAddActivity a = manualAdd("Hall", "admin", "CAM9");
		assertTrue(a.isFinishing());
		// The main screen is started again so the list is checked after the add, not only in
		// memory.
		startMain();
		assertEquals(1, MainActivity.cameraList.size());
		assertEquals("Hall", MainActivity.cameraList.get(0).alias);
		// A manually added camera gets an empty ssid, not null.
		assertEquals("", MainActivity.cameraList.get(0).ssid);

		a = manualAdd("", "admin", "CAM8");
		assertEquals(context().getString(R.string.input_alias_tip), ShadowToast.getTextOfLatestToast());
		// The screen stays open after the refusal, so the user can correct the input.
		assertFalse(a.isFinishing());
		// The same id CAM9 under a different alias is refused, and the list stays at one camera.
		a = manualAdd("Other", "admin", "CAM9");
		assertEquals(context().getString(R.string.input_same_id_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.cameraList.size());
	}
}
