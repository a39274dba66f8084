/*
 * Holder of a portal answer whose data lists alarm states.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetAlarmStateResult {
	public List<ServerAlarmStateInfo> data;
}
