/*
 * cover is transient, so it stays out of the file's JSON form.
 */
package com.solbevex.jsonbean;

import android.graphics.Bitmap;

/**
 * One file on the camera's TF card; start_time in seconds.
 */
public class TFFileBean {
	public String name;
	public long start_time;
	public transient Bitmap cover;
}
