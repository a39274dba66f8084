/*
 * Wraps the phone's WifiManager in static helpers. They scan, map a scan result's capability
 * string to an auth and encryption kind and then to the camera's numeric codes, read the gateway
 * address, hold a Wi-Fi lock and join a network. connectToSSid stores the listener and target SSID
 * in static fields, registers one receiver for network and supplicant broadcasts, then adds and
 * enables the network. From then on the receiver reports through report to that same listener.
 * Only one join is tracked at a time, because a new call replaces the listener and target.
 * remove_listener stops the reports and unregisters the receiver.
 */
package com.zennora.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.solbevex.wifisecurity.MyApplication;

import java.util.List;

/**
 * The phone's Wi-Fi through WifiManager: scans, joining a network and reporting how that went
 * from the system's Wi-Fi broadcasts.
 */
@SuppressWarnings("deprecation")
public class WifiSetting {
	public enum WIFI_AUTH { OPEN, WEP, WPAPSK, WPA2PSK }
	public enum WIFI_ENCRYPT { NONE, WEP, TKIP, AES }
	public enum WIFI_WEP_KEY_TYPE { ASCII, HEX }
	public enum WIFI_STATE { CONNECTING, CONNECTED, PWD_ERROR, FAILED, DISCONNECTED }

	public interface WifiSettingListener {
		void wifi_setting_listener(WIFI_STATE state, String ssid);
	}

	private static WifiSettingListener listener;
	private static String targetSsid;
	private static boolean targetJoined;
	private static WifiManager.WifiLock wifiLock;
	private static BroadcastReceiver receiver;

	private static WifiManager manager() {
		return (WifiManager) MyApplication.app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static List<ScanResult> getWifiList() {
		WifiManager wm = manager();
		// startScan only asks for a new scan, and getScanResults returns what the system last had,
		// so the list may predate this call.
		wm.startScan();
		return wm.getScanResults();
	}

	public static WIFI_AUTH check_auth(String capabilities) {
		// WPA2 is tested before WPA because "WPA2" also contains "WPA". For example,
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA2PSK.
		if (capabilities.contains("WPA2")) {
			return WIFI_AUTH.WPA2PSK;
		} else if (capabilities.contains("WPA")) {
			return WIFI_AUTH.WPAPSK;
		} else if (capabilities.contains("WEP")) {
			return WIFI_AUTH.WEP;
		}
		return WIFI_AUTH.OPEN;
	}

	public static WIFI_ENCRYPT check_encrypt(String capabilities) {
		// CCMP wins over TKIP, so "[WPA2-PSK-CCMP+TKIP]" gives AES.
		if (capabilities.contains("CCMP")) {
			return WIFI_ENCRYPT.AES;
		} else if (capabilities.contains("TKIP")) {
			return WIFI_ENCRYPT.TKIP;
		} else if (capabilities.contains("WEP")) {
			return WIFI_ENCRYPT.WEP;
		}
		return WIFI_ENCRYPT.NONE;
	}

	// the camera's codes: auth 0 open, 2 WEP, 3 WPA-PSK, 4 WPA2-PSK
	public static int parse_wifi_auth(WIFI_AUTH auth) {
		switch (auth) {
		case WEP:
			return 2;
		case WPAPSK:
			return 3;
		case WPA2PSK:
			return 4;
		default:
			return 0;
		}
	}

	// the camera's codes: 0 none, 1 WEP, 2 TKIP, 3 AES
	public static int parse_wifi_encrypt(WIFI_ENCRYPT encrypt) {
		// This relies on the enum order NONE, WEP, TKIP, AES matching the codes 0 to 3. Reordering
		// the enum changes what the camera is sent.
		return encrypt.ordinal();
	}

	// the camera's codes: 0 hex, 1 ASCII
	public static int parse_wifi_wepkeytype(WIFI_WEP_KEY_TYPE type) {
		return (type == WIFI_WEP_KEY_TYPE.ASCII) ? 1 : 0;
	}

	public static int wifi_level(ScanResult result) {
		// Buckets the signal strength into 5 levels, 0 to 4.
		return WifiManager.calculateSignalLevel(result.level, 5);
	}

	public static String getGateWayAddr() {
		int ip = manager().getDhcpInfo().gateway;
		// The gateway int stores the first address byte lowest, so the bytes are read from the low
		// end up; 0x0101A8C0 gives 192.168.1.1.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public static void acquireWifiLock() {
		// The lock is created once and reused by later calls.
		if (wifiLock == null) {
			wifiLock = manager().createWifiLock(WifiManager.WIFI_MODE_FULL, "camera_setting");
		}
		wifiLock.acquire();
	}

	public static void releaseWifiLock() {
		// isHeld keeps this from releasing a lock that was never acquired or is already released.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	public static void remove_listener() {
		listener = null;
		if (receiver != null) {
			MyApplication.app.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Joins the network; the listener hears CONNECTING, then what the system reports for it.
	 */
	public static void connectToSSid(ScanResult wifi, String pwd, WifiSettingListener l) {
		listener = l;
		targetSsid = wifi.SSID;
		// Resetting the flag means DISCONNECTED is only reported after this target has been
		// reached.
		targetJoined = false;
		// The receiver is registered only once; later calls reuse it and only swap the listener
		// and target.
		if (receiver == null) {
			receiver = new WifiStateReceiver();
			IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			MyApplication.app.registerReceiver(receiver, filter);
		}
		WifiConfiguration conf = new WifiConfiguration();
		// The configuration needs the SSID and string keys wrapped in double quotes.
		conf.SSID = "\"" + wifi.SSID + "\"";
		switch (check_auth(wifi.capabilities)) {
		case OPEN:
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		// WEP uses no key management, only a static key in slot 0.
		case WEP:
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.wepKeys[0] = "\"" + pwd + "\"";
			conf.wepTxKeyIndex = 0;
			break;
		// WPA and WPA2 both take the password as a pre-shared key.
		default:
			conf.preSharedKey = "\"" + pwd + "\"";
			break;
		}
		WifiManager wm = manager();
		int netId = wm.addNetwork(conf);
		// A negative id means the system refused the configuration, so FAILED is reported and no
		// reconnect is tried.
		if (netId < 0 || !wm.enableNetwork(netId, true)) {
			report(WIFI_STATE.FAILED);
			return;
		}
		wm.reconnect();
		report(WIFI_STATE.CONNECTING);
	}

	private static void report(WIFI_STATE state) {
		// Reports that arrive after remove_listener are dropped.
		if (listener != null) {
			listener.wifi_setting_listener(state, targetSsid);
		}
	}

	static class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Supplicant changes without the authentication error are ignored, so PWD_ERROR is
				// the only report from this action.
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
					report(WIFI_STATE.PWD_ERROR);
				}
				return;
			}
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				return;
			}
			// getSSID returns the name in quotes, which is why the comparison below quotes
			// targetSsid.
			String ssid = manager().getConnectionInfo().getSSID();
			// Being connected to some other network does not count as reaching the target.
			if (info.isConnected() && ("\"" + targetSsid + "\"").equals(ssid)) {
				targetJoined = true;
				report(WIFI_STATE.CONNECTED);
			} else if (info.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
				report(WIFI_STATE.FAILED);
			} else if (targetJoined && info.getState() == NetworkInfo.State.DISCONNECTED) {
				targetJoined = false;
				report(WIFI_STATE.DISCONNECTED);
			}
		}
	}
}
