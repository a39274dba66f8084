/*
 * Wraps one saved camera: the public non-transient fields are what MainActivity stores as JSON,
 * while the transient ones live only as long as the process. connect creates a library camera once
 * and keeps its handle in a static map, so the library's static callbacks can find this object
 * again; delete undoes both. onMessage moves to the main looper before it touches the status or
 * the listener. onVideoFrame runs on the calling thread and feeds the surface view, the preview
 * listener and the frame kept for snapShot.
 */
package com.solbevex.camlib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solbevex.utils.CamUtils;
import com.solbevex.view.MySurfaceView3;
import com.solbevex.wifisecurity.MainActivity;
import com.zennora.config.AddCamerabyAPDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One saved camera and its connection through CamLib. The camera library calls the static
 * methods below: a search result, a message (what 0 is the connection status in arg1, with the
 * error in arg2; 101 carries a CamStatistic in obj) and a video frame. On a connect it fills the
 * camera's status fields (alarm, disk, Wi-Fi level, temperature) before the online message. Messages reach the attached listener on the main thread.
 */
public class Ipcamera {
	public int model;
	public int internet_mode;
	public String id;
	public String alias;
	public String host;
	public int port;
	public int ssl;
	public String user;
	public String pwd;
	public String ssid;

	// state of the connection, not saved with the camera
	public transient int camera_status;
	public transient int error;
	public transient int alarm_status;
	public transient int disk_status;
	public transient int disk_capability;
	public transient int wifi_signal_level;
	public transient int temperature_status;

	/**
	 * 0 means no library camera exists yet; connect sets it and delete resets it, and being
	 * transient it is 0 again after the list is loaded from JSON.
	 */
	private transient int handle;
	private transient CamMsgListener listener;
	private transient MySurfaceView3 surfaceView;
	private transient get_record_video_preview_listener previewListener;
	private transient Bitmap lastFrame;

	/**
	 * Maps library handles to objects so the static callbacks below can route by handle; every
	 * access locks the map itself.
	 */
	private static Map<Integer, Ipcamera> cameras = new HashMap<Integer, Ipcamera>();
	private static set_search_camera_listener searchListener;

	public interface set_search_camera_listener {
		void on_search_camera_listener(CamSearchedInfo info);
	}

	public interface get_record_video_preview_listener {
		void on_result_view(Bitmap image);
	}

	public Ipcamera(int model, int internet_mode, String id, String alias, String host, int port,
			int ssl, String user, String pwd, String ssid) {
		this.model = model;
		this.internet_mode = internet_mode;
		this.id = id;
		this.alias = alias;
		this.host = host;
		this.port = port;
		this.ssl = ssl;
		this.user = user;
		this.pwd = pwd;
		// A null ssid is stored as an empty string.
		this.ssid = (ssid == null) ? "" : ssid;
	}

	public static void set_search_listener(set_search_camera_listener l) {
		searchListener = l;
	}

	public void attachListener(CamMsgListener l) {
		listener = l;
	}

	public void detachListener() {
		listener = null;
	}

	public void attachSurfaceView(MySurfaceView3 v) {
		surfaceView = v;
	}

	public void detachSurfaceView() {
		surfaceView = null;
	}

	public void get_record_video_preview(get_record_video_preview_listener l) {
		previewListener = l;
	}

	public int connect() {
		// Repeated connects reuse the same handle; only the first one creates and registers the
		// library camera.
		if (handle == 0) {
			handle = CamLib.newCamera(this);
			synchronized (cameras) {
				cameras.put(handle, this);
			}
		}
		return CamLib.connectCamera(handle, AddCamerabyAPDialog.lookupHost(host), port);
	}

	public int disconnect() {
		// Without a handle there is nothing to disconnect, so 0 is returned without calling the
		// library.
		return (handle == 0) ? 0 : CamLib.disconnectCamera(handle);
	}

	public void delete() {
		if (handle != 0) {
			CamLib.deleteCamera(handle);
			synchronized (cameras) {
				// With the entry removed, later callbacks carrying this handle find nothing and
				// return early.
				cameras.remove(handle);
			}
			// Reset so the next connect creates a fresh library camera.
			handle = 0;
		}
	}

	public int playVideo() {
		return CamLib.playVideo(handle, 0);
	}

	public int stopVideo() {
		return CamLib.stopVideo(handle);
	}

	public int playAudio(int channel) {
		return CamLib.playAudio(handle, channel);
	}

	public int stopAudio() {
		return CamLib.stopAudio(handle);
	}

	public int playRecord(int channel, int mode, String name, int pos, int flag) {
		return CamLib.playRecord(handle, channel, mode, name, pos, flag);
	}

	public void stopPlayRecord() {
		CamLib.stopPlayRecord(handle);
	}

	/**
	 * Saves the last shown frame as the camera's picture: 0, or -1 when no frame was shown.
	 */
	public int snapShot() {
		if (lastFrame == null) {
			return -1;
		}
		// The file from CamUtils.getIconFile, which CamUtils.geticonPicture reads back.
		try (FileOutputStream out = new FileOutputStream(CamUtils.getIconFile(id))) {
			lastFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	// ---- called by the camera library

	static void onSearchResult(String id, String name, String ip, int port) {
		CamSearchedInfo info = new CamSearchedInfo();
		info.id = id;
		info.name = name;
		info.currect_ip = ip;
		info.port = port;
		synchronized (MainActivity.camSearchList) {
			// A hit whose id is already listed is not added again, but the listener below still
			// receives it.
			boolean known = false;
			for (CamSearchedInfo c : MainActivity.camSearchList) {
				known |= c.id.equals(id);
			}
			if (!known) {
				MainActivity.camSearchList.add(info);
			}
		}
		if (searchListener != null) {
			searchListener.on_search_camera_listener(info);
		}
	}

	private static Ipcamera find(int handle) {
		synchronized (cameras) {
			return cameras.get(handle);
		}
	}

	static void onMessage(int handle, int what, int arg1, int arg2, Object obj) {
		final Ipcamera cam = find(handle);
		if (cam == null) {
			return;
		}
		// Built here and posted, so camera_status, error and the listener are only touched on the
		// main thread.
		final Message msg = Message.obtain(null, what, arg1, arg2, obj);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The status is stored before the listener runs, so a listener that reads
				// camera_status sees the new value.
				if (msg.what == 0) {
					cam.camera_status = msg.arg1;
					cam.error = msg.arg2;
				}
				if (cam.listener != null) {
					cam.listener.cameraMsg(msg);
				}
			}
		});
	}

	static void onVideoFrame(int handle, int[] argb, int width, int height) {
		Ipcamera cam = find(handle);
		if (cam == null) {
			return;
		}
		// Unlike onMessage this is not posted, so the view and the preview listener are called on
		// the thread that delivers the frame.
		Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		// Kept for snapShot.
		cam.lastFrame = frame;
		if (cam.surfaceView != null) {
			cam.surfaceView.showFrame(frame);
		}
		if (cam.previewListener != null) {
			cam.previewListener.on_result_view(frame);
		}
	}
}
