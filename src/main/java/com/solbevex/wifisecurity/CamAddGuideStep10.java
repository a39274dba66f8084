/*
 * Guide step screen: it shows the title for the guide type, then either forwards the unchanged
 * extras to CamManualAddActivity or goes back.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.utils.CamUtils;

/**
 * The camera stays on the network it has: next goes on to saving it with the same extras.
 */
public class CamAddGuideStep10 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_10);
		// The guide extra is an index into the guidetitle array; for example, 1 picks its second
		// title.
		int guideType = getIntent().getExtras().getInt("guide");
		TextView tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			CamUtils.startActivity(this, CamManualAddActivity.class, getIntent().getExtras());
			break;
		case R.id.btn_last_step:
		case R.id.guide_home_back:
			// Back and home both just close this step.
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
}
