/*
 * Serializable holder of one scanned network's name, signal strength and security values.
 */
package com.solbevex.jsonbean;

import java.io.Serializable;

/**
 * One network the camera sees. auth 0 is open, 2 is WEP.
 */
public class CamSearchedWifiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ssid;
	public int rssi;
	public int auth;
	public int type;
	public int encrypt;
}
