/*
 * Lists nearby Wi-Fi access points whose SSID contains "IPCAM_" and matches no ssid in
 * MainActivity.cameraList, and opens an AddCamerabyAPDialog for the one the user taps. On create,
 * and again on refresh, a progress layout is shown and the list hidden. After a delay, 1 second at
 * first and 2 seconds on refresh, a runnable reads WifiSetting.getWifiList(), rebuilds the static
 * wifi_list and swaps the views back. The adapter reads wifi_list directly, so each rebuild is
 * followed by notifyDataSetChanged. Dismissing the dialog finishes the activity.
 */
package com.zennora.config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.wifisecurity.MainActivity;
import com.solbevex.wifisecurity.R;

import java.util.ArrayList;
import java.util.List;

public class CameraAPSearchctivity extends Activity {

	WifiManager.WifiLock mWifiLock;
	private static WifiManager mWifiManager;
	private static WifiInfo mWifiInfo;
	private static List<ScanResult> mWifiList;
	/**
	 * Shared by the scan runnables and the adapter; list positions index straight into it.
	 */
	private static List<ScanResult> wifi_list = new ArrayList<ScanResult>();
	private static List<WifiConfiguration> mWifiConfiguration;
	private ImageButton title_refresh;
	private LinearLayout refresh;
	
	private ListView list;
	private SearchedInfoListAdapter adapter;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_apsearchctivity);
		refresh = (LinearLayout) findViewById(R.id.refresh_wifi_list);
		refresh.setVisibility(View.VISIBLE);
		title_refresh = (ImageButton) findViewById(R.id.title_refresh);
		// Kept unclickable until the delayed runnable runs, so no refresh can be started while a
		// scan is pending.
		title_refresh.setClickable(false);
		
		list = (ListView) findViewById(R.id.searched_list);
		list.setVisibility(View.GONE);
		adapter = new SearchedInfoListAdapter(this);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches wifi_list because the adapter serves rows from the same
				// list.
				AddCamerabyAPDialog dialog = new AddCamerabyAPDialog(CameraAPSearchctivity.this,wifi_list.get(position));
				dialog.show();
				// Finishes the activity whenever the dialog is dismissed, whatever the dialog did.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				
			}
		});
		Runnable r = new Runnable() {
			public void run() { 
				list.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				title_refresh.setClickable(true);
				
				mWifiList = WifiSetting.getWifiList();
				wifi_list.clear();
				for (ScanResult wifi : mWifiList) {
					Log.e("uucam", "ssid: " + wifi.SSID + "BSSID: " + wifi.BSSID);
					// Access points with an empty SSID are not listed.
					if(wifi.SSID.equals("")){
					}
					else if (wifi.SSID.contains("IPCAM_")) {
						// The entry is added first and then removed if any saved camera has the
						// same SSID. For example, a scanned "IPCAM_01" is dropped when cameraList
						// already holds a camera whose ssid is "IPCAM_01".
						wifi_list.add(wifi);
						// drop access points of cameras that are already added
						for(Ipcamera m_cam : MainActivity.cameraList){
							if(m_cam.ssid.equals(wifi.SSID)){
								wifi_list.remove(wifi);
							}
						}
					}
				}
				// The adapter is attached only here, after the first list is built. Later
				// refreshes only notify it.
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} 
		}; 
		// The Handler is created on the UI thread in onCreate, so the runnable runs there and may
		// change views.
		Handler handler = new Handler();

		handler.postDelayed(r, 1 * 1000);
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_refresh:
			list.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			title_refresh.setClickable(false);
			
			Runnable r = new Runnable() {
				public void run() { 
					list.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					title_refresh.setClickable(true);
					
					mWifiList = WifiSetting.getWifiList();
					wifi_list.clear();
					for (ScanResult wifi : mWifiList) {
						Log.e("uucam", "ssid: " + wifi.SSID + "BSSID: " + wifi.BSSID);
						if(wifi.SSID.equals("")){
						}
						else if (wifi.SSID.contains("IPCAM_")) {
							wifi_list.add(wifi);
							for(Ipcamera m_cam : MainActivity.cameraList){
								if(m_cam.ssid.equals(wifi.SSID)){
									wifi_list.remove(wifi);
								}
							}
						}
					}
					// title_refresh is unclickable until the first runnable has attached the
					// adapter, so notifying is enough here.
					adapter.notifyDataSetChanged();
				} 
			}; 
			Handler handler = new Handler();

			handler.postDelayed(r, 2 * 1000);
			break;
		default:
			break;
		}	
	}
	
	class SearchedInfoListAdapter extends BaseAdapter{
		private LayoutInflater infoInflator = null;

		private InfoViewHolder curHolder = null;

		public SearchedInfoListAdapter (Context context){
			infoInflator = LayoutInflater.from(context);
		}

		public int getCount() {
			return wifi_list.size();
		}

		public Object getItem(int position) {
			return wifi_list.get(position);
		}

		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in the view tag. The SSID is set on both paths, so
		 * a reused row never shows a stale name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = infoInflator.inflate(R.layout.camera_ap_search_list_item, null);
				InfoViewHolder curDetailHolder = new InfoViewHolder();
				curDetailHolder.aliasText = (TextView)convertView.findViewById(R.id.cam_searched_alias);
				curDetailHolder.aliasText.setText(wifi_list.get(position).SSID);
				convertView.setTag(curDetailHolder);
			}
			else{
				InfoViewHolder detailHolder = (InfoViewHolder) convertView.getTag();
				detailHolder.aliasText.setText(wifi_list.get(position).SSID);
			}
			return convertView;
		}
		public final class InfoViewHolder{
			private TextView aliasText;
		}
	}
}
