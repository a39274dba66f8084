/*
 * Holder of a TF card snapshot listing: a result code and the files.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetTFImage {
	public int result;
	public List<TFFileBean> snapshot;
}
