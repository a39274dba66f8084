/*
 * Shows the SSID the camera was told to join, offers a button that opens the system settings, and
 * ends the guide. Next either returns to MainActivity with a toast in the "wifi_set" flow or hands
 * the same extras to CamAddGuideStep9's successor, CamManualAddActivity.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.utils.CamUtils;

public class CamAddGuideStep9 extends Activity {
	CamSearchedWifiInfo wifi;
	TextView tvTitle;
	int guideType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_9);

		wifi = (CamSearchedWifiInfo) getIntent().getExtras().get("wifi");
		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		// guideType indexes the guidetitle array, as in the earlier steps.
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
		TextView ssidText = (TextView) findViewById(R.id.step_guide_9);
		// The text is the cam_ssid_is string, then the SSID, then the guide_step9 string.
		StringBuilder sb = new StringBuilder(this.getString(R.string.cam_ssid_is));
		sb.append(wifi.ssid);
		sb.append(this.getString(R.string.guide_step9));

		ssidText.setText(sb.toString());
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
		case R.id.btn_wifiset:

			String action;
			// Above API level 14 the general settings screen opens; at 14 or below, the wireless
			// settings screen opens.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				action = Settings.ACTION_SETTINGS;
			} else {
				action = Settings.ACTION_WIRELESS_SETTINGS;
			}

			Intent intent = new Intent(action);

			startActivity(intent);
			CamUtils.activityLaunchAnim(CamAddGuideStep9.this);

			break;
		case R.id.btn_last_step:
			// Starting CamAddGuideStep8 again runs its onCreate, so setCamWifi is sent to the
			// camera once more.
			if (getIntent().getExtras().getBoolean("wifi_set")) {
				CamUtils.startActivity(CamAddGuideStep9.this, CamAddGuideStep8.class, getIntent().getExtras());
				finish();
			} else {
				finish();
				CamUtils.activityLaunchAnim(CamAddGuideStep9.this);
			}
			break;
		case R.id.btn_next_step:
			// Last step. The "wifi_set" flow returns to MainActivity with a toast; otherwise the
			// extras go on to CamManualAddActivity.
			if (getIntent().getExtras().getBoolean("wifi_set")) {
				CamUtils.showLongToast(this, getString(R.string.set_success));
				CamUtils.startActivity(this, MainActivity.class, null);
				finish();
			} else {
				CamUtils.startActivity(CamAddGuideStep9.this, CamManualAddActivity.class, getIntent().getExtras());

			}
			break;

		}
	}

}
