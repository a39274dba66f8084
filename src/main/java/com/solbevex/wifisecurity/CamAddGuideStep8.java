/*
 * Shows a reminder screen and, on creation, sends the chosen network, password and key type to the
 * camera on a background thread, using the values carried in the extras. Its buttons go home, back
 * to CamAddGuideStep7, or forward to CamAddGuideStep9.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

public class CamAddGuideStep8 extends Activity {
	CamSearchedWifiInfo wifi;
	CamSearchedInfo cam;
	int keyType;
	String user = null, pwd = null, wifiPwd = null;
	TextView tvTitle;
	int guideType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_8);
		wifi = (CamSearchedWifiInfo) getIntent().getExtras().get("wifi");
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");

		// getIntExtra falls back to -1 when "key_type" is absent from the extras, and that -1 is
		// then passed to setCamWifi.
		keyType = getIntent().getIntExtra("key_type", -1);
		wifiPwd = getIntent().getExtras().getString("wifi_pwd");

		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
		// Guide type 2 replaces the step text with the reboot instruction; other guide types keep
		// the layout's text.
		if (guideType == 2) {
			TextView tv = (TextView) findViewById(R.id.guide_step8_text);
			tv.setText(getString(R.string.cam_add_line_reboot_text));
		}
		MyLog.p(wifi + user);

		cam = (CamSearchedInfo) getIntent().getExtras().get("searched_info");

		// The result of setCamWifi is not read, and the thread runs again each time onCreate does.
		new Thread() {
			@Override
			public void run() {
				CgiNetUtils.setCamWifi(cam.currect_ip, cam.port, user, pwd, wifi, wifiPwd, keyType);

			}
		}.start();

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.guide_home_back:
			if (getIntent().getExtras().getBoolean("wifi_set")) {
				CamUtils.startActivity(this, MainActivity.class, null);
				finish();
			} else {
				CamUtils.startActivity(this, CamAddWaysActivity.class, null);
				finish();
			}
			break;

		case R.id.btn_last_step:
			if (getIntent().getExtras().getBoolean("wifi_set")) {
				CamUtils.startActivity(CamAddGuideStep8.this, CamAddGuideStep7.class, getIntent().getExtras());
				finish();
			} else {
				finish();
				CamUtils.activityLaunchAnim(CamAddGuideStep8.this);
			}
			break;
		case R.id.btn_next_step:
			Bundle bundle = getIntent().getExtras();
			// wifi and cam are put back under their original keys before the extras move on to
			// CamAddGuideStep9, which reads "wifi".
			bundle.putSerializable("wifi", wifi);
			bundle.putSerializable("searched_info", cam);
			CamUtils.startActivity(CamAddGuideStep8.this, CamAddGuideStep9.class, bundle);
			break;

		}
	}

}
