/*
 * Holder of a TF card recording listing: a result code and the files.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetTFFileResult {
	public int result;
	public List<TFFileBean> record;
}
