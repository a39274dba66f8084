/*
 * Shows live video of one camera from MainActivity.cameraList, picked by the "position" extra.
 * onCreate looks up the camera and the views once. onResume registers this screen as the camera's
 * listener, attaches the surface and starts playback. onPause undoes these steps in reverse order,
 * so the camera is not left playing into a screen that is no longer shown. cameraMsg turns the
 * camera's messages into the status text.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.MySurfaceView3;

/**
 * Live video of cameraList[position] while the screen is shown.
 */
public class VideoActivity1 extends Activity implements CamMsgListener {
	Ipcamera cam;
	MySurfaceView3 surface;
	TextView videoStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// A missing extra gives position 0, the first camera in the list.
		cam = MainActivity.cameraList.get(getIntent().getIntExtra("position", 0));
		surface = (MySurfaceView3) findViewById(R.id.surfaceView1);
		videoStatusText = (TextView) findViewById(R.id.video_status);
		((TextView) findViewById(R.id.title_text)).setText(cam.alias);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cam.attachListener(this);
		cam.attachSurfaceView(surface);
		cam.playVideo();
	}

	@Override
	protected void onPause() {
		cam.stopVideo();
		cam.detachSurfaceView();
		cam.detachListener();
		super.onPause();
	}

	@Override
	public void cameraMsg(Message msg) {
		// Only two cases change the text: what 1 with arg1 2, and what 0 with any arg1 except 3.
		// Every other message leaves the text unchanged.
		if (msg.what == 1 && msg.arg1 == 2) {
			videoStatusText.setText(getString(R.string.playing));
		} else if (msg.what == 0 && msg.arg1 != 3) {
			videoStatusText.setText(getString(R.string.stop));
		}
	}

	public void onClick(View v) {
		// Only the back button is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
}
