package com.yahoo.yadsdk;

import android.content.Context;

import java.util.Map;

/**
 * Implementations are created by reflection, one per request, and must report back through
 * YAdServiceDispatcher.doneRequest.
 */
public interface YAdServiceProvider {
	/**
	 * Processes content-provider service request.
	 * 
	 * @param context the android application context.
	 * @param command The command specifying the service to be provided.
	 * @param requestId Request id associated with the command entry.
	 * @param params parameters associated with the command as a dictionary.
	 * @return true, if service provider supports the requested service; false otherwise.
	 */
	public boolean doService(Context context, String command, String requestId, Map<String, Object> params);
	
	/**
	 * Cleans up the objects that it holds
	 */
	public void destroy();
}
