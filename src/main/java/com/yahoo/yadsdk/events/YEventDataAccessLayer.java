package com.yahoo.yadsdk.events;

import android.content.Context;

import java.util.ArrayList;

/**
 * An interface which provides the basic functions for extracting, saving and
 * clearing the event data.
 */
public interface YEventDataAccessLayer {

	/**
	 * The method to request the extraction of the event data. After the data
	 * extraction, the listener is notified.
	 */
	public void extractData(Context context, YEventManager.EventLoadedCallback listener);

	/**
	 * This method is to save the current and the additional events.
	 */
	public void appendData(Context context,
			ArrayList<YEventData> currentEvents,
			ArrayList<YEventData> additionalEvents);

	/**
	 * This method is to clear the stored event data.
	 */
	public void clearData(Context context);
}
