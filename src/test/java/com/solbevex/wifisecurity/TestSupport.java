/*
 * Static helpers shared by the wifisecurity tests. They seed the shared preferences that tests
 * write before startMain (saved cameras as JSON, reconnect flags), start local CameraServers and
 * name them in the camlib.cameras system property, build activities and run the main looper.
 * Camera work runs on other threads, so waitFor alternates sleeping with idling the main looper.
 * The list helpers read CamListActivity's list, so they need MainActivity started first.
 */
package com.solbevex.wifisecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import camerastub.CameraServer;

import com.google.gson.Gson;
import com.solbevex.camlib.Ipcamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the tests: saved cameras, the camera stand-ins, the start and waiting.
 */
class TestSupport {
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void saveCameras(Ipcamera... cams) {
		// commit writes synchronously, so the values are stored before the test's next step starts
		// an activity.
		context().getSharedPreferences("cam_info", Context.MODE_PRIVATE).edit()
				.putString("cameras", new Gson().toJson(Arrays.asList(cams))).commit();
	}

	static void settings(boolean wifiRecon, boolean mobileRecon) {
		context().getSharedPreferences("set_info", Context.MODE_PRIVATE).edit()
				.putBoolean("wifi_reconnable", wifiRecon).putBoolean("mobile_reconnable", mobileRecon).commit();
	}

	/** A camera stand-in for admin/secret over a new data folder; camlib.cameras lists it. */
	static CameraServer camera(String id) throws IOException {
		File data = Files.createTempDirectory("camera").toFile();
		// With both folders present, the server reports a TF card.
		new File(data, "snapshot").mkdir();
		new File(data, "record").mkdir();
		// Port 0 lets the system choose a free port, read back through getPort.
		CameraServer server = new CameraServer(0, data, "admin", "secret");
		// The property is id, name, host and port separated by commas. It names only this camera,
		// so each call replaces the one set before.
		System.setProperty("camlib.cameras", id + ",Cam " + id + ",127.0.0.1," + server.getPort());
		return server;
	}

	static File dataFolder(CameraServer server, String sub) {
		return new File(server.dataDir, sub);
	}

	static ActivityController<MainActivity> startMain() {
		// camSearchList is static, so it is emptied so that one start does not see an earlier
		// start's entries.
		MainActivity.camSearchList.clear();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs main-thread work posted during setup.
		idle();
		return c;
	}

	static <T extends android.app.Activity> T start(Class<T> cls, Intent extras) {
		Intent i = new Intent(context(), cls);
		// A null extras means a plain start. Otherwise only the extras of that intent are copied
		// onto a new explicit intent; its component and action are dropped.
		if (extras != null) {
			i.putExtras(extras);
		}
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms plus an idle, about 5 s. A final check lets a condition that
		// became true on the last idle still pass.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static ListView camList() {
		return (ListView) CamListActivity.getCameraListActivityCtx().findViewById(R.id.camlist);
	}

	/** The list's row at position (0 is the add-camera header). */
	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter rather than reading a laid-out child, so it works
		// without layout. Clicks on it reach only the listeners that getView sets.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent nextStarted(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the item with this title in the first camera's row menu. */
	static void quickAction(String title) {
		// Opens row 1's more menu; its items are the TextViews in the popup's content view.
		row(camList(), 1).findViewById(R.id.camlist_item_more).performClick();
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

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** What the camera list started last, which must be cls. */
	static Intent started(Class<?> cls) {
		// Takes the next started activity from CamListActivity's queue, so a second call sees the
		// one after.
		Intent i = nextStarted(CamListActivity.getCameraListActivityCtx());
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
