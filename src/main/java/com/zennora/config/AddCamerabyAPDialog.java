/*
 * Walks the user through moving a camera that broadcasts its own access point onto a chosen home
 * Wi-Fi network. It scans and lists networks and verifies the chosen one by joining it through
 * WifiSetting. It then joins the camera's access point, finds the camera through CamLib search,
 * and sends it an HTTP set_params request carrying the network's SSID, auth and key. Finally it
 * rejoins the home network and saves the named camera through MainActivity. Each step is chosen by
 * m_state, which the single button, the WifiSetting callbacks and a background handler all read
 * and advance; the same password field is reused for every prompt.
 */
package com.zennora.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;
import com.solbevex.wifisecurity.MainActivity;
import com.solbevex.wifisecurity.R;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddCamerabyAPDialog extends AlertDialog implements 
					WifiSetting.WifiSettingListener, Ipcamera.set_search_camera_listener {

	/**
	 * Counts polls for the camera in camera_network_setting; it is static, so the count is shared
	 * by all dialog instances, and it is reset once it exceeds 6.
	 */
	private static int times = 0;
	private ListView list;
	private Activity m_parent;
	private SearchedInfoListAdapter adapter;
	private TextView title;
	private EditText setting_network_pwd_EditText;
	private EditText setting_camera_pwd_EditText;
	private LinearLayout setting_status_layout;
	private LinearLayout setting_network_pwd_layout;
	private LinearLayout setting_camera_pwd_layout;
	private LinearLayout search_tipes_layout;
	private FrameLayout wifi_list_layout;
	private ProgressBar m_progressBar;
	/**
	 * Home network the user picked from the list. It stays null until a row is clicked, and
	 * wifi_setting_listener ignores every callback while it is null.
	 */
	private ScanResult choice_wifi = null;
	private TextView m_progressBarText;
	private Button m_button;
	
	/**
	 * Password for the chosen network, left empty for open networks. It is used both to join the
	 * network and in the wifi_wpapsk or wifi_key parameter sent to the camera.
	 */
	private String Dst_Pwd = "";
	/**
	 * Login password sent as pwd in set_params. It is cleared to empty for the first attempt after
	 * joining the camera's access point.
	 */
	private String Cam_Pwd = "";
	/**
	 * True while no password attempt has failed yet. The first failure only shows a password
	 * prompt; later failures show an error first and prompt again after 1.5 s.
	 */
	private boolean default_connect = true;
	/**
	 * When true, dismiss starts MainActivity.
	 */
	private boolean reback = false;
	private MainActivity m_Acontext;

	// -----------------------------------------------
	// state machine
	private STATE m_state;
	/**
	 * Scan results with IPCAM_ SSIDs removed. The adapter draws this list and row clicks index
	 * into it, so positions match as long as it is only refilled before notifyDataSetChanged.
	 */
	private static List<ScanResult> mWifiList = new ArrayList<ScanResult>();
	/**
	 * The camera's own access point, passed in by the caller. Its SSID is stored in the saved
	 * Ipcamera.
	 */
	private ScanResult camera;
	/**
	 * Search result whose IP equals the current gateway. on_search_camera_listener writes it, and
	 * the background handler in camera_network_setting polls it.
	 */
	private CamSearchedInfo dst_cam_info = null;
	private CamSearchedInfo save_cam_info = null;
	/**
	 * Built on the UI thread once the camera accepts its settings, then saved in the CAMERA_SAVE
	 * step.
	 */
	private Ipcamera new_camera;

	/**
	 * Normal order: IDLE, WIFI_SCAN (list shown), WIFI_VERIFY (joining home network),
	 * CAMERA_CONNECT (joining camera AP), CAMERA_VERIFY (finding and configuring the camera),
	 * CAMERA_ADD (rejoining home), CAMERA_SAVE (naming). CAMERA_LOGIN marks a rejected camera
	 * password. IDLE is also set after a failed request, and on_search_camera_listener then
	 * ignores results.
	 */
	private enum STATE {
		IDLE,
		WIFI_SCAN,
		WIFI_VERIFY,
		CAMERA_CONNECT,
		CAMERA_VERIFY,
		CAMERA_LOGIN,
		CAMERA_ADD,
		CAMERA_SAVE
	}

	/**
	 * Only inflates the layout; views are looked up in onCreate, after the dialog has installed
	 * it.
	 */
	public AddCamerabyAPDialog(Activity parent, ScanResult cam) {
		super(parent);
		m_parent = parent;
		setTitle("");
		camera = cam;
	    setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View group = inflater.inflate(R.layout.dialog_add_camera_byap, null, false);
		setView(group);
	}

	/**
	 * Leaves a failure message visible for 3 s before closing. The Handler binds to the calling
	 * thread's looper, and camera_network_setting calls this only inside runOnUiThread.
	 */
	private void delay_dismiss() {
		Runnable runnable = new Runnable() {
			public void run() {
				dismiss();
			}
		};
		Handler handler = new Handler();
		handler.postDelayed(runnable, 3000);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Paired with releaseWifiLock in dismiss.
		WifiSetting.acquireWifiLock();
		search_tipes_layout = (LinearLayout) findViewById(R.id.search_tipes_layout);
		search_tipes_layout.setVisibility(View.GONE);
		m_button = (Button) findViewById(R.id.button);
		title = (TextView) findViewById(R.id.wifi_scan_tipes);
		m_progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		m_progressBarText = (TextView) findViewById(R.id.progressBar2_text);
		wifi_list_layout = (FrameLayout) findViewById(R.id.wifi_set_layout);
		setting_network_pwd_layout = (LinearLayout) findViewById(R.id.setting_network_pwd_layout);
		setting_network_pwd_EditText = (EditText) findViewById(R.id.network_pwd_edit);
		setting_network_pwd_EditText.setHint(R.string.wireless_pwd_input);
		m_progressBarText.setText(R.string.router_wireless_seting);

		setting_camera_pwd_layout = (LinearLayout) findViewById(R.id.setting_camera_pwd_layout);
		setting_camera_pwd_EditText = (EditText) findViewById(R.id.camera_pwd_edit);
		setting_status_layout = (LinearLayout) findViewById(R.id.setting_status_layout);

		// Stays IDLE until the first scan delivers results, so button clicks before then match no
		// branch.
		m_state = STATE.IDLE;
		list = (ListView) findViewById(R.id.wifi_list);
		adapter = new SearchedInfoListAdapter(m_parent);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Open networks are joined at once with the still-empty Dst_Pwd. Secured ones show
				// the password field and wait for the button in WIFI_VERIFY.
				choice_wifi = mWifiList.get(position);
				if(WifiSetting.check_auth(mWifiList.get(position)
						.capabilities) == WifiSetting.WIFI_AUTH.OPEN){
					m_state = STATE.WIFI_VERIFY;
					m_button.setVisibility(View.GONE);
					
					title.setText(R.string.Router_set);
					m_progressBarText.setText(R.string.router_wireless_seting);
					setting_network_pwd_layout.setVisibility(View.GONE);
					setting_status_layout.setVisibility(View.VISIBLE);
					WifiSetting.connectToSSid(choice_wifi, Dst_Pwd, AddCamerabyAPDialog.this);
				} else {
					wifi_list_layout.setVisibility(View.GONE);
					setting_network_pwd_layout.setVisibility(View.VISIBLE);
					title.setText(m_parent.getResources().getString(R.string.router)+" "+
							choice_wifi.SSID+" "+m_parent.getResources().getString(R.string.router_pwd));
					m_button.setText(R.string.sure);
					m_state = STATE.WIFI_VERIFY;
				}
			}
		});

		// One button drives every step; m_state decides what a click does.
		m_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if (m_state == STATE.WIFI_SCAN) {
					list.setVisibility(View.GONE);
					search_tipes_layout.setVisibility(View.VISIBLE);
					// Disabled until the delayed reload finishes, so a second click cannot start
					// an overlapping rescan.
					m_button.setClickable(false);
					// Created on the UI thread, so dispatchMessage runs there and may touch views;
					// the 2 s delay gives the scan time before getWifiList is read.
					Handler wifi = new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
							if (mWifiList != null) {
								mWifiList.clear();
							}
							List<ScanResult> m_list = WifiSetting.getWifiList();
							for (int i = 0; i < m_list.size(); i++) {
								ScanResult item = m_list.get(i);
								Log.e("uucam", "ssid: " + item.SSID + "BSSID: "+ item.BSSID);
								if (!item.SSID.contains("IPCAM_")) {
									mWifiList.add(item);
								}
							}

							search_tipes_layout.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							m_button.setClickable(true);
							adapter.notifyDataSetChanged();
						}
					};
					wifi.sendEmptyMessageDelayed(0, 2000);
				} else if (m_state == STATE.WIFI_VERIFY) {
					// Retry path too: a PWD_ERROR leaves the state at WIFI_VERIFY, so the next
					// click reads the newly typed password.
					Dst_Pwd = setting_network_pwd_EditText.getText().toString();
					m_button.setVisibility(View.GONE);
					title.setText(R.string.Router_set);
					m_progressBarText.setText(R.string.router_wireless_seting);
					
					setting_network_pwd_layout.setVisibility(View.GONE);
					setting_status_layout.setVisibility(View.VISIBLE);
					WifiSetting.connectToSSid(choice_wifi, Dst_Pwd, AddCamerabyAPDialog.this);
				} else if (m_state == STATE.CAMERA_CONNECT) {
					title.setText(R.string.camera_network_set);
					m_progressBarText.setText(R.string.camera_network_setting);
					
					String pwd = setting_camera_pwd_EditText.getText().toString();
					setting_camera_pwd_layout.setVisibility(View.GONE);
					setting_status_layout.setVisibility(View.VISIBLE);
					m_button.setVisibility(View.GONE);
					WifiSetting.connectToSSid(camera, pwd, AddCamerabyAPDialog.this);
				} else if (m_state == STATE.CAMERA_VERIFY) {
					m_progressBarText.setText(R.string.camera_verify);
					Cam_Pwd = setting_camera_pwd_EditText.getText().toString();
					setting_camera_pwd_layout.setVisibility(View.GONE);
					setting_status_layout.setVisibility(View.VISIBLE);
					m_button.setVisibility(View.GONE);
					title.setText(R.string.add_camera);
					camera_network_setting();
				} else if (m_state == STATE.CAMERA_SAVE) {
					// The typed text becomes the alias. addCam and dismiss run on MainActivity's
					// UI thread, while the camera search list is cleared and search restarted
					// here.
					m_Acontext = MainActivity.ctx;
					m_Acontext.runOnUiThread(new Runnable() {
						public void run() {
							String name = setting_camera_pwd_EditText.getText().toString();
							Log.e("uucam", "save ssid: " + new_camera.ssid);
							new_camera.alias = name;
							MainActivity.getMainActivityCtx().addCam(new_camera);
							dismiss();
						}
					});
					MainActivity.camSearchList.clear();
					CamLib.stopSearchCam();
					CamLib.startSearchCam();
				} else if (m_state == STATE.CAMERA_LOGIN) {
					m_progressBarText.setText(R.string.camera_setting);
					Cam_Pwd = setting_camera_pwd_EditText.getText().toString();
					setting_camera_pwd_layout.setVisibility(View.GONE);
					setting_status_layout.setVisibility(View.VISIBLE);
					m_button.setVisibility(View.GONE);
					title.setText(R.string.add_camera);
					camera_network_setting();
				}
			}
		});

		// First scan runs 3 s after creation. This handler is what moves IDLE to WIFI_SCAN and
		// attaches the adapter.
		list.setVisibility(View.GONE);
		search_tipes_layout.setVisibility(View.VISIBLE);
		Handler wifi = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (mWifiList != null) {
					mWifiList.clear();
				}
				List<ScanResult> m_list = WifiSetting.getWifiList();
				for (int i = 0; i < m_list.size(); i++) {
					ScanResult item = m_list.get(i);
					Log.e("uucam", "ssid: " + item.SSID + "BSSID: "+ item.BSSID);
					if (!item.SSID.contains("IPCAM_")) {
						mWifiList.add(item);
					}
				}
				adapter.notifyDataSetChanged();
				search_tipes_layout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				m_button.setClickable(true);
				m_state = STATE.WIFI_SCAN;
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
		wifi.sendEmptyMessageDelayed(0, 3000);
	}

	String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	@Override
	public void wifi_setting_listener(WifiSetting.WIFI_STATE state, String ssid) {
		if(choice_wifi != null){
		Log.e("wifi", "--------wifi: wifi_setting_listener->"+state);
		switch(state) {
		case CONNECTED:
			// Home network verified; join the camera AP right away with a fixed password.
			// default_connect is still true, so a PWD_ERROR here turns into a prompt.
			if (m_state == STATE.WIFI_VERIFY) {
				m_state = STATE.CAMERA_CONNECT;
				title.setText(R.string.camera_network_set);
				m_progressBarText.setText(R.string.camera_network_setting);
				
				setting_camera_pwd_layout.setVisibility(View.GONE);
				setting_status_layout.setVisibility(View.VISIBLE);
				m_button.setVisibility(View.GONE);
				WifiSetting.connectToSSid(camera, "88888888", this);
			} else if (m_state == STATE.CAMERA_CONNECT) {
				m_state = STATE.CAMERA_VERIFY;
				CamLib.stopSearchCam();
				CamLib.startSearchCam();
				default_connect = true;
				m_progressBarText.setText(R.string.connecting_camera);
				
				Cam_Pwd = "";
				setting_camera_pwd_layout.setVisibility(View.GONE);
				setting_status_layout.setVisibility(View.VISIBLE);
				m_button.setVisibility(View.GONE);
				title.setText(R.string.add_camera);
				camera_network_setting();
			} else if (m_state == STATE.CAMERA_ADD) {
				m_state = STATE.CAMERA_SAVE;
				m_progressBarText.setText(R.string.adding_camera);
				
				// The shared field now takes plain multi-line text for the name.
				setting_camera_pwd_EditText
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				setting_status_layout.setVisibility(View.GONE);
				m_button.setVisibility(View.VISIBLE);
				String ts = "保存摄像机名称";
				title.setText(ts);
				setting_camera_pwd_layout.setVisibility(View.VISIBLE);
				setting_camera_pwd_EditText.setText(dst_cam_info.name);
			}
			break;
		case PWD_ERROR:
			// Shows the error for 1.5 s, then restores the prompt with the state still
			// WIFI_VERIFY, so the button retries.
			if (m_state == STATE.WIFI_VERIFY) {
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.error_pwd);
				Runnable r = new Runnable() {
					public void run() {
						m_button.setVisibility(View.VISIBLE);
						m_progressBar.setVisibility(View.VISIBLE);
						setting_network_pwd_EditText.setVisibility(View.VISIBLE);
						setting_status_layout.setVisibility(View.GONE);
						setting_network_pwd_layout.setVisibility(View.VISIBLE);
						title.setText(m_parent.getResources().getString(R.string.router)+
								" "+choice_wifi.SSID+" "+m_parent.getResources().getString(R.string.router_pwd));
						setting_network_pwd_EditText.setHint(R.string.wireless_pwd_input);
						setting_network_pwd_EditText.setText("");
						m_button.setText(R.string.sure);
					}
				};
				Handler handler = new Handler();
				handler.postDelayed(r, 1500);
			} else if (m_state == STATE.CAMERA_CONNECT) {
				// This failure came from the fixed password, so only a prompt is shown, without an
				// error.
				if (default_connect) {
					default_connect = false;
					setting_status_layout.setVisibility(View.GONE);
					m_button.setVisibility(View.VISIBLE);
					String ts = m_parent.getResources().getString(R.string.camera)+" "+
							camera.SSID+" "+m_parent.getResources().getString(R.string.router_pwd);
					title.setText(ts);					
					setting_camera_pwd_layout.setVisibility(View.VISIBLE);
					setting_camera_pwd_EditText.setHint(R.string.camera_pwd_input);
				} else {
					m_progressBar.setVisibility(View.GONE);
					m_progressBarText.setText(R.string.error_pwd);
					Runnable r = new Runnable() {
						public void run() {
							m_progressBar.setVisibility(View.VISIBLE);
							setting_status_layout.setVisibility(View.GONE);
							m_button.setVisibility(View.VISIBLE);
							String ts = m_parent.getResources().getString(R.string.camera)+" "+
									camera.SSID+" "+m_parent.getResources().getString(R.string.router_pwd);
							title.setText(ts);
							setting_camera_pwd_layout.setVisibility(View.VISIBLE);
							setting_camera_pwd_EditText.setHint(R.string.camera_pwd_input);
							setting_camera_pwd_EditText.setText("");
						}
					};
					Handler handler = new Handler();
					handler.postDelayed(r, 1500);
				}
			}
			break;
		// A failed or dropped join during a step ends the flow with a delayed dismiss.
		case FAILED:
			if (m_state == STATE.WIFI_VERIFY) {
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.failed_connect_router);
				delay_dismiss();
			} else if (m_state == STATE.CAMERA_CONNECT) {
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.failed_connect_camera);
				delay_dismiss();
			}
			break;
			
		case CONNECTING:
			// Registers this dialog for search results while joining the camera AP, so
			// dst_cam_info can be set before configuring starts.
			if (m_state == STATE.CAMERA_CONNECT) {	
				Log.e("wifi", "--------set_search_listener");
				Ipcamera.set_search_listener(this);
			}
			break;
		case DISCONNECTED:
			if(m_state == STATE.WIFI_VERIFY){
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.failed_connect_router);
				delay_dismiss();
			} else if (m_state == STATE.CAMERA_CONNECT) {
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.failed_connect_camera);
				delay_dismiss();
			} else if (m_state == STATE.CAMERA_ADD) {
				m_progressBar.setVisibility(View.GONE);
				m_progressBarText.setText(R.string.add_camera_failed);
				delay_dismiss();
			}
			break;
		default:break;
		}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		WifiSetting.remove_listener();
		if (reback) {
			CamUtils.startActivity(m_parent, MainActivity.class, null);
		}
		WifiSetting.releaseWifiLock();
	}

	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes = inetAddress.getAddress();
		return ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
	}

	// -----------------------------------------------
	// camera network setting
	@Override
	public void on_search_camera_listener(CamSearchedInfo info) {
		// Results are used only while joining or verifying the camera. A later result matching the
		// gateway replaces an earlier one.
		Log.e("UUCAM", "--info id: " + info.id);
		Log.e("UUCAM", "--info ip: " + info.currect_ip);
		if(m_state != STATE.IDLE){
		if (m_state == STATE.CAMERA_CONNECT || m_state == STATE.CAMERA_VERIFY)  {
			Log.e("UUCAM", "--0 sub ip: " + info.currect_ip
					+ ".gatewayt: " + WifiSetting.getGateWayAddr());
			// the camera in AP mode is the gateway of its own network
			if (info.currect_ip.equals(WifiSetting.getGateWayAddr())) {
				Log.e("UUCAM", "--1 sub ip: " + info.currect_ip);
				dst_cam_info = info;
			}
		}
		}
	}

	/**
	 * Runs on its own HandlerThread so the blocking HTTP request stays off the UI thread. The
	 * first run is 1 s after the call. While no camera is found it restarts search and polls again
	 * every 5 s; once times exceeds 6 it reports failure.
	 */
	private void camera_network_setting() {
		HandlerThread m_thread = new HandlerThread("camera_network_setting");
		m_thread.start();
		Handler m_handler = new Handler(m_thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.e("UUCAM", "camera_network_setting");
				// Polling returns before the quit at the end, so the thread and its looper stay
				// alive for the next poll.
				if (dst_cam_info == null) {
					CamLib.stopSearchCam();
					CamLib.startSearchCam();
					sendEmptyMessageDelayed(0, 5000);
					if(times > 6){ 
						times = 0;
							m_Acontext = MainActivity.ctx;
							m_Acontext.runOnUiThread(new Runnable() {
								public void run() {
								m_progressBar.setVisibility(View.GONE);
								m_progressBarText.setText(R.string.set_fail);
								delay_dismiss();
								m_thread.getLooper().quit();
								}
							});
					}
					times++;
					return;
				}
				Log.e("UUCAM", "1--JSONObject: ");
				String url = "";
				if (dst_cam_info.https_flag == 1) {
					url = "https://";
				} else {
					url = "http://";
				}
				url += (dst_cam_info.currect_ip + ":");
				url += (dst_cam_info.port + "/set_params.cgi?user=admin");
				url = url + ("&pwd=" + url_encode(Cam_Pwd) + "&json=1&");
				url += set_camera();
				Log.e("wifi", "set_params id: " + dst_cam_info.id);
				JSONObject obj = get_json(url);
				Log.e("UUCAM", "--JSONObject: " + obj);
				try {
					// error 0 means the camera accepted the settings. Setting CAMERA_ADD before
					// rejoining the home network routes the next CONNECTED callback to the naming
					// step.
					if (obj != null && obj.getInt("error") == 0) {
						m_state = STATE.CAMERA_ADD;
						
						m_Acontext = MainActivity.ctx;
						m_Acontext.runOnUiThread(new Runnable() {
							public void run() {
								m_progressBarText.setText(R.string.camera_reset);
								String name = setting_camera_pwd_EditText.getText().toString();
								// The name is read from the shared field at this point, before the
								// user is asked for a name in CAMERA_SAVE.
								new_camera = new Ipcamera(
									1,
									0,
									dst_cam_info.id,
									name, "", 0,
									dst_cam_info.https_flag, 
									"admin",
									Cam_Pwd, 
									camera.SSID);
							}
						});
						
						Log.e("UUCAM", "--CAMERA_ADD");
						WifiSetting.connectToSSid(choice_wifi, Dst_Pwd, AddCamerabyAPDialog.this);
					} else if (obj == null) {
						m_state = STATE.IDLE;
						m_Acontext = MainActivity.ctx;
						m_Acontext.runOnUiThread(new Runnable() {
							public void run() {
								m_progressBar.setVisibility(View.GONE);
								m_progressBarText.setText(R.string.add_camera_failed);
								delay_dismiss();
							}
						});						
					} else {
						m_state = STATE.CAMERA_LOGIN;
						m_Acontext = MainActivity.ctx;
						m_Acontext.runOnUiThread(new Runnable() {
							public void run() {
								if (default_connect) {
									default_connect = false;
									setting_status_layout.setVisibility(View.GONE);
									m_button.setVisibility(View.VISIBLE);
									String ts = m_parent.getResources().getString(R.string.camera)+
											camera.SSID+m_parent.getResources().getString(R.string.login_pwd);
									title.setText(ts);
									setting_camera_pwd_layout.setVisibility(View.VISIBLE);
									setting_camera_pwd_EditText.setText("");
									setting_camera_pwd_EditText.setHint(R.string.input_camera_pwd);
								} else {
									m_progressBar.setVisibility(View.GONE);
									m_progressBarText.setText(R.string.error_pwd);
									Runnable r = new Runnable() {
										public void run() {
											m_progressBar.setVisibility(View.VISIBLE);
											setting_status_layout.setVisibility(View.GONE);
											m_button.setVisibility(View.VISIBLE);
											setting_camera_pwd_layout.setVisibility(View.VISIBLE);
											setting_camera_pwd_EditText.setText("");
											setting_camera_pwd_EditText.setHint(R.string.input_camera_pwd);
										}
									};
									Handler handler = new Handler();
									handler.postDelayed(r, 1500);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m_state = STATE.IDLE;
					m_Acontext = MainActivity.ctx;
					m_Acontext.runOnUiThread(new Runnable() {
						public void run() {
							m_progressBar.setVisibility(View.GONE);
							m_progressBarText.setText(R.string.add_camera_failed);
							delay_dismiss();
						}
					});							
				}
				// After one request attempt the looper quits, ending the thread.
				m_thread.getLooper().quit();
			}
		};
		m_handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Returns null for a null, empty or unparsable reply. The second argument to HttpClientGet is
	 * 30000.
	 */
	public static JSONObject get_json(String path) {
		JSONObject json = null;
		byte[] data = CamLib.HttpClientGet(path, 30000);
		if (data != null && data.length != 0) {
			try {
				String res = new String(data, "UTF-8");
				json = new JSONObject(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * UTF-8 is always supported, so the checked exception is only rethrown unchecked.
	 */
	private static String url_encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Tells the camera to join choice_wifi, save, reinitialise its network and reboot. For
	 * WPA2-PSK the result ends with &wifi_wpapsk= and the encoded Dst_Pwd; open networks get no
	 * key parameter.
	 */
	private String set_camera() {
		WifiSetting.WIFI_AUTH auth = WifiSetting.check_auth(choice_wifi.capabilities);
		WifiSetting.WIFI_ENCRYPT encrypt = WifiSetting.check_encrypt(choice_wifi.capabilities);
		String params = "reboot=1&save=1&reinit_network=1"
				+ "&wifi=1"
				+ "&wifi_ssid=" + url_encode(choice_wifi.SSID) 
				+ "&wifi_auth="	+ WifiSetting.parse_wifi_auth(auth)
				+ "&wifi_encrypt=" + WifiSetting.parse_wifi_encrypt(encrypt);

		if (auth == WifiSetting.WIFI_AUTH.WEP) {
			WifiSetting.WIFI_WEP_KEY_TYPE type;
			// 5 or 13 characters are ASCII WEP keys, anything else is taken as hex
			if(Dst_Pwd.length() == 5 || Dst_Pwd.length() == 13){
				type = WifiSetting.WIFI_WEP_KEY_TYPE.ASCII;
			} else {
				type = WifiSetting.WIFI_WEP_KEY_TYPE.HEX;
			}

			// The index is 0, so the key always goes in slot 1 with wifi_defkey=1.
			int wep_key_index = 0;
			switch (wep_key_index) {
			case 0:
				params += "&wifi_defkey=1&wifi_keytype="
						+ WifiSetting.parse_wifi_wepkeytype(type)
						+ "&wifi_key1=" + url_encode(Dst_Pwd);
				break;
			case 1:
				params += "&wifi_defkey=2&wifi_keytype="
						+ WifiSetting.parse_wifi_wepkeytype(type)
						+ "&wifi_key2=" + url_encode(Dst_Pwd);
				break;
			case 2:
				params += "&wifi_defkey=3&wifi_keytype="
						+ WifiSetting.parse_wifi_wepkeytype(type)
						+ "&wifi_key3=" + url_encode(Dst_Pwd);
				break;
			default:
				params += "&wifi_defkey=4&wifi_keytype="
						+ WifiSetting.parse_wifi_wepkeytype(type)
						+ "&wifi_key4=" + url_encode(Dst_Pwd);
				break;			
			}
		} else if (auth == WifiSetting.WIFI_AUTH.WPAPSK
				|| auth == WifiSetting.WIFI_AUTH.WPA2PSK) {
			params += "&wifi_wpapsk=" + url_encode(Dst_Pwd);
		}
		return params;
	}

	/**
	 * Rows mirror mWifiList: each shows the SSID and an icon for the WifiSetting.wifi_level value
	 * 0 to 4.
	 */
	class SearchedInfoListAdapter extends BaseAdapter {
		private LayoutInflater infoInflator = null;
		private InfoViewHolder curHolder = null;

		public SearchedInfoListAdapter(Context context) {
			infoInflator = LayoutInflater.from(context);
		}

		public final class InfoViewHolder {
			private TextView ssidText;
			private ImageView signalImage;
		}

		@Override
		public int getCount() {
			return mWifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a holder stored as the tag; recycled rows reuse it and only reset the
			// SSID and icon.
			if (convertView == null) {
				convertView = infoInflator.inflate(R.layout.dialog_wifi_list, null);
				InfoViewHolder curDetailHolder = new InfoViewHolder();
				curDetailHolder.ssidText = (TextView) convertView.findViewById(R.id.wifi_ssid);
				curDetailHolder.signalImage = (ImageView) convertView.findViewById(R.id.wifi_signal_strength);
				curDetailHolder.ssidText.setText(mWifiList.get(position).SSID);
				// A level outside 0 to 4 sets no image.
				switch (WifiSetting.wifi_level(mWifiList.get(position))) {
				case 0:
					curDetailHolder.signalImage.setImageResource(R.drawable.wifi_0);
					break;
				case 1:
					curDetailHolder.signalImage.setImageResource(R.drawable.wifi_30);
					break;
				case 2:
					curDetailHolder.signalImage.setImageResource(R.drawable.wifi_50);
					break;
				case 3:
					curDetailHolder.signalImage.setImageResource(R.drawable.wifi_80);
					break;
				case 4:
					curDetailHolder.signalImage.setImageResource(R.drawable.wifi_100);
					break;
				}
				convertView.setTag(curDetailHolder);
			} else {
				InfoViewHolder detailHolder = (InfoViewHolder) convertView.getTag();
				detailHolder.ssidText.setText(mWifiList.get(position).SSID);
				switch (WifiSetting.wifi_level(mWifiList.get(position))) {
				case 0:
					detailHolder.signalImage.setImageResource(R.drawable.wifi_0);
					break;
				case 1:
					detailHolder.signalImage.setImageResource(R.drawable.wifi_30);
					break;
				case 2:
					detailHolder.signalImage.setImageResource(R.drawable.wifi_50);
					break;
				case 3:
					detailHolder.signalImage.setImageResource(R.drawable.wifi_80);
					break;
				case 4:
					detailHolder.signalImage.setImageResource(R.drawable.wifi_100);
					break;
				}

			}

			return convertView;
		}
	}
}
