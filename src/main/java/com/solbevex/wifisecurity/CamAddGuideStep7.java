/*
 * Shows the network picked in CamAddGuideStep6 and sends the camera its Wi-Fi settings. The
 * network's auth value chooses the path: 0 sends the settings with an empty password straight from
 * onCreate and moves on, 2 reveals the key-type choice, and otherwise the user types a password
 * and presses next. Each send runs setCamWifi on its own thread and does not wait for it; the
 * extras are then extended with "wifi_pwd" and "key_type" for CamManualAddActivity, or the
 * "wifi_set" flow returns to MainActivity.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

public class CamAddGuideStep7 extends Activity {
	TextView ssidText, tvTitle;
	EditText pwdEdit;
	RadioGroup keyTypeGroup;
	/**
	 * Read by the sending thread; stays 0 unless the radio group, shown only when auth is 2, has
	 * radio1 picked.
	 */
	int keyType = 0;
	int guideType;
	ProgressDialog progressView;
	CamSearchedInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cam_add_guide_7);
		final CamSearchedWifiInfo wifi = (CamSearchedWifiInfo) getIntent()
				.getExtras().get("wifi");
		ssidText = (TextView) findViewById(R.id.the_wifi_choosed);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		info = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		// guideType indexes the guidetitle array directly, so it must lie within that array's
		// length.
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
		keyTypeGroup = (RadioGroup) findViewById(R.id.rgkeyType);
		String ssid = null;
		// An empty SSID is shown as the no_name string, e.g. "" gives no_name while "Home" is
		// shown as is.
		if (wifi.ssid.length() >= 1) {
			ssid = wifi.ssid;
		} else {
			ssid = getString(R.string.no_name);
		}
		StringBuffer choosedText = new StringBuffer();
		choosedText.append(getString(R.string.the_wifi_choosed));
		choosedText.append(ssid);
		choosedText.append(getString(R.string.wifi_auth_is));

		// auth indexes the wifiauth array, so the message ends with that entry's text.
		choosedText.append(getResources().getStringArray(R.array.wifiauth)[wifi.auth]);
		// With auth 0 no password is asked for: the settings go out with "" and the screen moves
		// on from onCreate itself.
		if (wifi.auth == 0) {
			final String user = getIntent().getExtras().getString("user");
			final String pwd = getIntent().getExtras().getString("pwd");
			final CamSearchedInfo cam = (CamSearchedInfo) getIntent()
					.getExtras().get("searched_info");

			new Thread() {
				@Override
				public void run() {
					CgiNetUtils.setCamWifi(cam.currect_ip,
							cam.port, user, pwd, wifi, "", keyType);
				}
			}.start();
			Bundle b = getIntent().getExtras();
			b.putString("wifi_pwd", "");
			b.putInt("key_type", keyType);
			if (getIntent().getExtras().getBoolean("wifi_set")) {

				Toast toast = Toast.makeText(
						CamAddGuideStep7.this,
						getResources().getString(R.string.set_wifi_success),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				CamUtils.startActivity(this, MainActivity.class, null);
				finish();

			} else {
				CamUtils.startActivity(CamAddGuideStep7.this,
						CamManualAddActivity.class, b);
			}
		} else if (wifi.auth == 2) {
			keyTypeGroup.setVisibility(View.VISIBLE);
			keyTypeGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio0:
								keyType = 0;
								break;
							case R.id.radio1:
								keyType = 1;
								break;
							}
						}
					});
		}

		MyLog.p(choosedText);
		ssidText.setText(choosedText);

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
		case R.id.btn_next_step:
			final String wifipwd = pwdEdit.getText().toString();
			// An empty password keeps the user on this screen with the wifi_key_tip toast, and
			// nothing is sent.
			if (wifipwd.length() > 0) {

				final String user = getIntent().getExtras().getString("user");
				final String pwd = getIntent().getExtras().getString("pwd");
				final CamSearchedInfo cam = (CamSearchedInfo) getIntent()
						.getExtras().get("searched_info");
				// The network is read again from the extras here, since onCreate's local wifi is
				// not kept in a field.
				final CamSearchedWifiInfo wifi = (CamSearchedWifiInfo) getIntent()
						.getExtras().get("wifi");
				new Thread() {
					@Override
					public void run() {
						CgiNetUtils.setCamWifi(cam.currect_ip,
								cam.port, user, pwd, wifi, wifipwd, keyType);
					}
				}.start();
				Bundle b = getIntent().getExtras();
				b.putString("wifi_pwd", wifipwd);
				b.putInt("key_type", keyType);
				// The success toast is shown right after the thread starts, without waiting for
				// setCamWifi to return.
				if (getIntent().getExtras().getBoolean("wifi_set")) {

					Toast toast = Toast.makeText(
							CamAddGuideStep7.this,
							getResources().getString(R.string.set_wifi_success),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					CamUtils.startActivity(this, MainActivity.class, null);
					finish();

				} else {
					CamUtils.startActivity(CamAddGuideStep7.this,
							CamManualAddActivity.class, b);
				}

			} else {
				CamUtils.showShortToast(CamAddGuideStep7.this,
						getString(R.string.wifi_key_tip));
			}
			break;

		case R.id.btn_last_step:
			// In the "wifi_set" flow the list screen is started again with the same extras, which
			// repeats the search; otherwise this screen simply closes.
			if (getIntent().getExtras().getBoolean("wifi_set")) {

				CamUtils.startActivity(CamAddGuideStep7.this,
						CamAddGuideStep6.class, getIntent().getExtras());
				finish();
			} else {
				finish();
			}
			break;
		}
	}

}
