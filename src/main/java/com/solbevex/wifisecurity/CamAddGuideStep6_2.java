/*
 * Asks a yes-or-no question and forwards the unchanged intent extras to CamAddGuideStep6 on yes or
 * CamAddGuideStep10 on no.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

public class CamAddGuideStep6_2 extends Activity {
	CamSearchedInfo camInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_6_2);

		String user = getIntent().getExtras().getString("user");
		camInfo = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
		MyLog.p(user + camInfo);
	}

	public void onClick(View v) {
		// Destination for the clicked button; it stays null for ids that should not open a new
		// step.
		Class<?> des = null;

		switch (v.getId()) {
		case R.id.btn_yes:
			des = CamAddGuideStep6.class;
			break;

		case R.id.btn_no:
			des = CamAddGuideStep10.class;
			break;

		// Back leaves des null, so only this screen closes and nothing is started below.
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
			
		}
		if (null != des) {
			CamUtils.startActivity(CamAddGuideStep6_2.this, des, getIntent().getExtras());
		}
	}

}
