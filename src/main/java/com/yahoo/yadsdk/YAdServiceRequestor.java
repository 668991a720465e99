/*
 * Receives each command's final status and payload from the dispatcher.
 */
package com.yahoo.yadsdk;

import java.util.Map;

public interface YAdServiceRequestor {
	public void sendResponseToCommand(String command, String requestId, String action, Map<String, Object> data);

}
