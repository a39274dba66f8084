/*
 * Holder of a portal answer whose data is a list of log entries.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetAlarmLogsResult {
	public List<ServerLogsInfo> data;
}
