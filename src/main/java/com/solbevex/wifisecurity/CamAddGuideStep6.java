/*
 * Lists the Wi-Fi networks the camera reports and lets the user pick one for the next guide step.
 * onCreate reads the camera, login and guide type from the intent extras, then searchWifi shows
 * the waiting layout and queries the camera on a background thread. That thread stores the sorted
 * list in wifiInfo and posts one of four codes to handler, which runs on the main thread and swaps
 * the waiting layout for the list or the failure layout. Tapping a row passes the incoming extras
 * plus the chosen network on to CamAddGuideStep7.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.utils.WifiSignalStrengthCmp;

import java.util.Collections;
import java.util.List;

public class CamAddGuideStep6 extends Activity {
	ListView list;
	RelativeLayout dialogLayout, searchFailLayout;
	TextView tvTitle, tip;
	String user = null, pwd = null;
	GetCamSearchedWifi getwifiRe;

	List<CamSearchedWifiInfo> wifiInfo;
	WifiListAdapter wifiAdapter;
	CamSearchedInfo info;

	/**
	 * Message codes the search thread posts to handler; each one maps to a single case in
	 * handleMessage.
	 */
	public final int SEARCH_OK = 0;
	public final int SEARCH_FAIL = 1;
	public final int CAM_OFFLINE = 2;
	public final int CAM_TIMEOUT = 3;
	int guideType;
	/**
	 * Created during construction on the main thread, so the no-argument Handler delivers the
	 * search thread's messages there, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_OK:
				dialogLayout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);

				// A new adapter is built on every successful search; it reads wifiInfo directly,
				// which the search thread assigned before posting SEARCH_OK.
				wifiAdapter = new WifiListAdapter(CamAddGuideStep6.this);

				list.setAdapter(wifiAdapter);
				wifiAdapter.notifyDataSetChanged();
				break;

			case SEARCH_FAIL:
				dialogLayout.setVisibility(View.GONE);
				searchFailLayout.setVisibility(View.VISIBLE);
				tip.setText(getString(R.string.user_pwd_error));
				// In the "wifi_set" flow the refresh button is relabelled as back, and onClick
				// then sends that button to MainActivity instead of searching again.
				if (getIntent().getExtras().getBoolean("wifi_set")) {

					Button btnRefresh = (Button) CamAddGuideStep6.this
							.findViewById(R.id.btn_refresh);
					btnRefresh.setText(R.string.back_text);
				}
				break;

			case CAM_OFFLINE:
				dialogLayout.setVisibility(View.GONE);
				searchFailLayout.setVisibility(View.VISIBLE);
				// Guide type 2 gets the camera-offline text; every other guide type gets the
				// no-network text.
				if (guideType == 2) {
					tip.setText(getString(R.string.cam_add_offline));
				} else {
					tip.setText(getString(R.string.ap_guide_step4_nowifi));
				}
				break;
			case CAM_TIMEOUT:
				dialogLayout.setVisibility(View.GONE);
				searchFailLayout.setVisibility(View.VISIBLE);
				tip.setText(getString(R.string.wifi_searching_timeout));
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_6);

		tip = (TextView) findViewById(R.id.no_searched_content_tip);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		searchFailLayout = (RelativeLayout) findViewById(R.id.search_failed_layout);
		user = getIntent().getExtras().getString("user");
		pwd = getIntent().getExtras().getString("pwd");
		info = (CamSearchedInfo) getIntent().getExtras()
				.get("searched_info");
		guideType = getIntent().getExtras().getInt("guide");
		tvTitle = (TextView) findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getString(R.string.cam_add_ap_guide_title));
		list = (ListView) findViewById(R.id.searched_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes wifiInfo directly, matching the sorted order the
				// adapter shows.
				Bundle b = getIntent().getExtras();
				b.putSerializable("wifi", wifiInfo.get(position));
				CamUtils.startActivity(CamAddGuideStep6.this,
						CamAddGuideStep7.class, b);

			}

		});
		searchWifi();
	}

	private void searchWifi() {

		// Reset to the waiting state so a retry from the refresh button hides any earlier failure
		// layout.
		dialogLayout.setVisibility(View.VISIBLE);
		searchFailLayout.setVisibility(View.GONE);

		new Thread() {
			@Override
			public void run() {
				// The login is checked first. A rejected login ends the search with SEARCH_FAIL
				// before the network list is requested. Without a camera there is no login to
				// check, and the search ends below with CAM_OFFLINE.
				boolean b = info == null || CgiNetUtils.checkUser(info.currect_ip, info.port, user, pwd);
				if (!b) {
					System.out.println("ip: " + info.currect_ip + ", port:" + info.port + ", user:" + user);
					handler.sendEmptyMessage(SEARCH_FAIL);
					return;
				}

				if (info != null) {

					getwifiRe = CgiNetUtils.getcamSearchedWifi(info.currect_ip,
							info.port, user, pwd);
					// Only error 0 counts as success, and a null result is reported as a timeout.
					// Any other error code ends the search with SEARCH_FAIL.
					if (getwifiRe != null && getwifiRe.error == 0) {
						wifiInfo = getwifiRe.ap;
						WifiSignalStrengthCmp comparator = new WifiSignalStrengthCmp();
						// Sorted in place with WifiSignalStrengthCmp before SEARCH_OK is posted,
						// so the adapter and the item-click handler see the same order.
						Collections.sort(wifiInfo, comparator);
						MyLog.p(wifiInfo.size());
						handler.sendEmptyMessage(SEARCH_OK);

					} else if (getwifiRe == null) {
						handler.sendEmptyMessage(CAM_TIMEOUT);
					} else {
						handler.sendEmptyMessage(SEARCH_FAIL);
					}

				} else {
					handler.sendEmptyMessage(CAM_OFFLINE);
				}

			}
		}.start();
	}

	/**
	 * Handles the refresh and home-back buttons by view id; other ids fall through the switch and
	 * do nothing.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_refresh:
			// After a SEARCH_FAIL in the "wifi_set" flow this button reads back, so it leaves for
			// MainActivity; otherwise it repeats the search.
			if (getIntent().getExtras().getBoolean("wifi_set")) {

				CamUtils.startActivity(this, MainActivity.class, null);
			} else {
				searchWifi();
			}

			break;
		case R.id.guide_home_back:
			// The "wifi_set" flow returns to MainActivity; the add-camera flow just closes this
			// screen with the shared transition animation.
			if (getIntent().getExtras().getBoolean("wifi_set")) {
				CamUtils.startActivity(this, MainActivity.class, null);
				finish();
			} else {
				finish();
				CamUtils.activityLaunchAnim(this);
			}

			break;
		}
	}

	/*
	 * adapter for the list of wifi networks found by the camera
	 */

	class WifiListAdapter extends BaseAdapter {
		private LayoutInflater infoInflator = null;

		public WifiListAdapter(Context c) {

			infoInflator = LayoutInflater.from(c);

		}

		@Override
		public int getCount() {
			return wifiInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CamSearchedWifiInfo curWifi = wifiInfo.get(position);
			ViewHolder v = null;
			// Rows are inflated only when no recycled view is offered; the ViewHolder kept in the
			// tag saves the findViewById lookups on reuse.
			if (view == null) {
				view = infoInflator.inflate(R.layout.wifi_list_item, null);

				v = new ViewHolder();
				v.ssidText = (TextView) view.findViewById(R.id.ssidText);
				v.rssiText = (TextView) view.findViewById(R.id.rssiText);
				view.setTag(v);
			} else {
				v = (ViewHolder) view.getTag();
			}
			v.ssidText.setText(curWifi.ssid);
			// Appending an empty string turns rssi into text, so setText always receives a
			// character sequence.
			v.rssiText.setText(curWifi.rssi + "");

			return view;
		}

		public final class ViewHolder {
			private TextView rssiText;
			private TextView ssidText;
		}
	}

}
