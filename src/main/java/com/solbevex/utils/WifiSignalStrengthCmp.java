/*
 * Orders networks by rssi, highest first.
 */
package com.solbevex.utils;

import com.solbevex.jsonbean.CamSearchedWifiInfo;

import java.util.Comparator;

/**
 * Strongest signal first.
 */
public class WifiSignalStrengthCmp implements Comparator<CamSearchedWifiInfo> {
	@Override
	public int compare(CamSearchedWifiInfo a, CamSearchedWifiInfo b) {
		// Example: a at -40 and b at -70 give -30, so a sorts first.
		return b.rssi - a.rssi;
	}
}
