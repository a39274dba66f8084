/*
 * Holds one search hit; Serializable so it can travel in a Bundle to the add guide.
 */
package com.solbevex.camlib;

import java.io.Serializable;

/**
 * A camera found by the search.
 */
public class CamSearchedInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String currect_ip;
	public int port;
	public int id_type;
	public int https_flag;
}
