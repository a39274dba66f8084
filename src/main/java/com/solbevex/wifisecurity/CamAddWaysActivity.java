/*
 * Menu screen that opens one of three add flows or goes back.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solbevex.utils.CamUtils;
import com.zennora.config.CameraAPSearchctivity;

/**
 * The ways to add a camera: search the network, type it in, or set one up from access-point mode.
 */
public class CamAddWaysActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ways);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_search_add:
			// The search and AP flows start without extras.
			CamUtils.startActivity(this, CamSearchingActivity.class, null);
			break;
		case R.id.btn_manual_add:
			Bundle b = new Bundle();
			// Only this path sets munual_add; CamAddGuideStep10 opens the same screen with the
			// guide extras instead.
			b.putBoolean("munual_add", true);
			CamUtils.startActivity(this, CamManualAddActivity.class, b);
			break;
		case R.id.btn_ap_add:
			CamUtils.startActivity(this, CameraAPSearchctivity.class, null);
			break;
		}
	}
}
