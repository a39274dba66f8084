/*
 * Shows one picture from a camera's card. onCreate puts the name of TFCardImage.cur_item on screen
 * and starts a thread that fetches that file from TFCardImage.cam. The thread passes the result, a
 * Bitmap or null, to the main-thread handler in a GET_IMAGE_OK message. The handler then shows the
 * image or a loading-failure toast. Both static fields must be set before this screen starts.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevex.internet.CgiNetUtils;
import com.solbevex.utils.CamUtils;

/**
 * Shows the picture of TFCardImage.cur_item, fetched from the camera, with its name.
 */
public class activity_tf_image_view extends Activity {
	private final int GET_IMAGE_OK = 0;
	private ImageView imageView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMAGE_OK:
				// A null result means the fetch failed; the image stays empty and only the toast
				// is shown.
				if (msg.obj == null) {
					CamUtils.showShortToast(activity_tf_image_view.this, getString(R.string.loading_fail));
				} else {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tf_image_view);
		imageView = (ImageView) findViewById(R.id.tf_image);
		((TextView) findViewById(R.id.tf_image_name)).setText(TFCardImage.cur_item.name);
		// The network fetch runs off the main thread, and its result reaches the screen only
		// through handler.
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(GET_IMAGE_OK,
						CgiNetUtils.getTFImageFile(TFCardImage.cam, TFCardImage.cur_item.name)).sendToTarget();
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
}
