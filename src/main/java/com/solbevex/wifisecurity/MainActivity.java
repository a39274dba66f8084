/*
 * Owns the state the other screens share through static fields: the saved cameras, the search
 * hits, and the connect and push settings read from preferences. The cameras persist as Gson JSON
 * of the whole list under one key, rewritten on every add, delete or edit.
 * initReconnableByNetstatus decides per network type whether cameras connect, and the push tags
 * are rebuilt from the camera ids after each change to the list.
 */
package com.solbevex.wifisecurity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.NetUtils;
import com.solbevex.utils.CamUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher. Holds the app state, embeds CamListActivity and opens the two settings screens.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup {
	public static List<Ipcamera> cameraList = new ArrayList<Ipcamera>();
	public static List<CamSearchedInfo> camSearchList = new ArrayList<CamSearchedInfo>();
	public static String mSid;
	public static boolean wifiReconable, mobileReconable, recPushMsg, backgroundRecPushMsg;
	/**
	 * Set in onCreate; other screens reach add, delete and update through getMainActivityCtx.
	 */
	public static MainActivity ctx;
	public int netStatus;
	/**
	 * True when the current network and settings allow cameras to connect.
	 */
	public boolean recontable;

	public static MainActivity getMainActivityCtx() {
		return ctx;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_main);
		SharedPreferences sp = getSharedPreferences("set_info", MODE_PRIVATE);
		// Defaults: reconnect on Wi-Fi but not on mobile; push on, background push off.
		wifiReconable = sp.getBoolean("wifi_reconnable", true);
		mobileReconable = sp.getBoolean("mobile_reconnable", false);
		recPushMsg = sp.getBoolean("rec_msg", true);
		backgroundRecPushMsg = sp.getBoolean("background_rec_msg", false);
		// The settings are read first, since the reconnect decision below depends on them.
		loadCameras();
		initReconnableByNetstatus(NetUtils.getNetworkType(this));
		if (recontable) {
			reconnConnections();
		}
		// The list activity runs embedded, and its window's decor view becomes this screen's
		// content.
		FrameLayout content = (FrameLayout) findViewById(R.id.main_content);
		content.addView(getLocalActivityManager()
				.startActivity("camlist", new Intent(this, CamListActivity.class)).getDecorView());
		initJPushTags();
	}

	private void loadCameras() {
		for (Ipcamera cam : cameraList) {
			// Existing objects are deleted first so their library handles don't stay registered
			// when the list is reloaded.
			cam.delete();
		}
		cameraList.clear();
		String saved = getSharedPreferences("cam_info", MODE_PRIVATE).getString("cameras", null);
		if (saved != null) {
			// Gson skips transient fields, so loaded cameras have handle 0 and no listeners.
			List<Ipcamera> list = new Gson().fromJson(saved, new TypeToken<List<Ipcamera>>() {}.getType());
			cameraList.addAll(list);
		}
	}

	private void saveCameras() {
		getSharedPreferences("cam_info", MODE_PRIVATE).edit().putString("cameras", new Gson().toJson(cameraList)).commit();
	}

	/**
	 * false when a camera with this id is already in the list.
	 */
	public boolean addCam(Ipcamera cam) {
		for (Ipcamera c : cameraList) {
			// Example: adding a second camera with id X returns false and saves nothing.
			if (c.id.equals(cam.id)) {
				return false;
			}
		}
		cameraList.add(cam);
		saveCameras();
		if (recontable) {
			cam.connect();
		}
		initJPushTags();
		return true;
	}

	public void delCam(Ipcamera cam) {
		cameraList.remove(cam);
		saveCameras();
		// Disconnect comes before delete, which drops the handle.
		cam.disconnect();
		cam.delete();
		CamListActivity.getCameraListActivityCtx().refreshState();
		initJPushTags();
	}

	/**
	 * Saves the list after a camera's settings changed.
	 */
	public void updateCam(Ipcamera cam) {
		saveCameras();
		cam.disconnect();
		if (recontable) {
			cam.connect();
		}
	}

	public void reconnConnections() {
		for (Ipcamera cam : cameraList) {
			cam.connect();
		}
	}

	public void stopConnections() {
		for (Ipcamera cam : cameraList) {
			cam.disconnect();
		}
	}

	public void initReconnableByNetstatus(int netType) {
		netStatus = netType;
		// Example: Wi-Fi (1) with Wi-Fi reconnect on gives true; no network (-1) always gives
		// false.
		recontable = (netType == 1 && wifiReconable) || (netType == 0 && mobileReconable);
	}

	/**
	 * The push service gets the camera ids as tags while receiving is on, else no tags.
	 */
	public void initJPushTags() {
		Set<String> tags = new HashSet<String>();
		if (recPushMsg) {
			for (Ipcamera cam : cameraList) {
				tags.add(cam.id);
			}
		}
		// Passes CamListActivity's context as the tag callback.
		JPushInterface.setTags(getApplicationContext(), tags, CamListActivity.getCameraListActivityCtx());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_setting:
			CamUtils.startActivity(this, ConnectSettingActivity.class, null);
			break;
		case R.id.btn_jpush_setting:
			CamUtils.startActivity(this, JpushSettingActivity.class, null);
			break;
		}
	}
}
