/*
 * Holder of a portal answer whose data lists the details of one log.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetLogDetailResult {
	public List<ServerLogsDetail> data;
}
