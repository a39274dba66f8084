/*
 * JSON holder; WifiSignalStrengthCmp can order its ap list with the strongest first.
 */
package com.solbevex.jsonbean;

import java.util.List;

/**
 * Answer of the camera's wifi_scan.cgi: error 0 and the networks it sees.
 */
public class GetCamSearchedWifi {
	public int error;
	public List<CamSearchedWifiInfo> ap;
}
