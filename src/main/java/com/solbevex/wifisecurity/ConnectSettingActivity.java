/*
 * Lets the user toggle reconnection over wifi and over mobile data, mirroring each choice into
 * static flags on MainActivity and into the set_info preferences.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solbevex.internet.NetUtils;
import com.solbevex.utils.CamUtils;

public class ConnectSettingActivity extends Activity {
	CheckBox cBwifi, cBmobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_setting);
		cBwifi = (CheckBox) findViewById(R.id.cb_wifi_recon);
		cBmobile = (CheckBox) findViewById(R.id.cb_mobile_recon);
		cBwifi.setChecked(MainActivity.wifiReconable);
		cBmobile.setChecked(MainActivity.mobileReconable);
		// Listeners are attached after the initial setChecked calls, so loading the saved values
		// does not rewrite preferences or touch connections.
		CheckBoxCheckListener checkListener = new CheckBoxCheckListener();
		cBwifi.setOnCheckedChangeListener(checkListener);
		cBmobile.setOnCheckedChangeListener(checkListener);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
	
	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			SharedPreferences sp = getSharedPreferences("set_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String key = "";
			MainActivity ctx = MainActivity.getMainActivityCtx();
			boolean isConnectAction = false;
			switch(v.getId()) {
			case R.id.cb_wifi_recon:
				key = "wifi_reconnable";
				MainActivity.wifiReconable = isChecked;
				if(ctx.netStatus == 1) {
					isConnectAction = true;
				}
				break;
			case R.id.cb_mobile_recon:
				key = "mobile_reconnable";
				MainActivity.mobileReconable = isChecked;
				if(ctx.netStatus == 0) {
					isConnectAction = true;
				}
				break;
			}
			if(isConnectAction == true) {
				if(isChecked == true) {
					ctx.reconnConnections();
				} else {
					ctx.stopConnections();
				}
			}
			ctx.initReconnableByNetstatus(NetUtils.getNetworkType(ConnectSettingActivity.this));
			editor.putBoolean(key, isChecked);
			editor.commit();
		}
	}
}
