/*
 * Sits between the camera list and the screen it opens: it becomes the camera's listener, starts
 * the connect, and waits for the first settled status before finishing itself.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Connects cameraList[position], then opens the screen that the "intent" id names (22 video,
 * 26 TF records, 27 TF images) with the same position, or shows the failure and closes. Status 1,
 * 2 and 5 are still connecting, as in the camera list.
 */
public class CamConnectingActivity extends Activity implements CamMsgListener {
	Ipcamera cam;
	int position, intentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connecting);
		position = getIntent().getIntExtra("position", 0);
		// Without an intent extra, the video screen is the target.
		intentId = getIntent().getIntExtra("intent", CamListActivity.CAM_OPEN_ID);
		cam = MainActivity.cameraList.get(position);
		// Attached before connect so no status message is missed.
		cam.attachListener(this);
		cam.connect();
	}

	/**
	 * Detached before the list below resumes and attaches its own listener again.
	 */
	@Override
	protected void onPause() {
		cam.detachListener();
		super.onPause();
	}

	@Override
	public void cameraMsg(Message msg) {
		if (msg.what != 0 || msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 5) {
			return;
		}
		// Status 3 is treated as connected; any other settled status counts as a failure.
		if (msg.arg1 == 3) {
			Class<?> cls = VideoActivity1.class;
			if (intentId == CamListActivity.CAM_TF_VIDEO_ID) {
				cls = TFCardActivity.class;
			} else if (intentId == CamListActivity.CAM_TF_IMAGE_ID) {
				cls = TFCardImage.class;
			}
			Intent i = new Intent(this, cls);
			i.putExtra("position", position);
			startActivity(i);
		} else {
			// The error index is -arg2, so arg2 of -2 picks entry 2 of the errors array.
			CamUtils.showLongToast(this, getString(R.string.connecting_fail_tip)
					+ getResources().getStringArray(R.array.errors)[-msg.arg2]);
		}
		// Finishing on both outcomes means only the first settled status is acted on.
		finish();
	}
}
