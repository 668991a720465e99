/*
 * Keeps process-wide bookkeeping for the JavaScript bridge. It records which webview objects are
 * registered under which ids, and for each webview keeps a map from slot ids to slot details (ad,
 * beacon, query parameters and a list of transaction ids). A lazily created singleton is reached
 * through getInstance. A webview must be registered before addSlot accepts slots for it, and a
 * slot must exist before transactions or query parameters can be attached to it. Map and
 * transaction writes lock on the singleton, and the inner slot class locks on that same object.
 */
package com.yahoo.yadsdk.yadsbridge;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YAdsBridgeState
{
	// Single instance of the class
	private static YAdsBridgeState instance = null;

	// It maps the webviewId received from JS to object which is a reference to actual webview object.
	private Map<String, Object> webViewMap = null;

	// Map id of a webview object to its list of slots
	private Map<String, Map<String, SlotViewDetails>> webViewIdToSlotMap = null;

	private YAdsBridgeState()
	{
		webViewMap = new HashMap<String, Object>();
		webViewIdToSlotMap = new HashMap<String, Map<String, SlotViewDetails>>();
	}

	/**
	 * Synchronized so that two first callers cannot each create an instance; every later call
	 * returns the same object.
	 */
	public static synchronized YAdsBridgeState getInstance()
	{
		// Create a single instance if it has not been created already
		if (instance == null)
		{
			YAdLog.i("yadsdk_log", "YAdsBridgeState: Creating new instance of YAdsBridgeState", Constants.LogSensitivity.YAHOO_SENSITIVE);
			instance = new YAdsBridgeState();
		}

		return instance;
	}

	/**
	 * containsValue scans every entry and compares with the webview's equals method.
	 */
	public boolean isWebViewRegistered(Object webView)
	{
		return webViewMap.containsValue(webView);
	}

	/**
	 * Returns null when the object is not registered.
	 */
	public String getIdForWebview(Object webView)
	{
		String webViewId = null;

		if (isWebViewRegistered(webView))
		{
			for (String wId : webViewMap.keySet())
			{
				// The reverse lookup compares by reference, while the registration check above
				// uses equals, so an equal but distinct object also yields null.
				if( webViewMap.get(wId) == webView)
				{
					webViewId = wId;
					break;
				}
			}
		}
			return webViewId;
	}

	public Object getWebviewforId(String webViewId)
	{
		return webViewMap.get(webViewId);
	}

	// This will register a webview object
	// If object is already registered, operation will be skipped
	public boolean registerWebView(String webViewId, Object webViewObject) throws YAdsBridgeException
	{
		// Returns false, without throwing, when the id or the object is already present. For
		// example, registering "w1" for object A and then "w2" for A returns false, and A stays
		// under "w1", keeping ids and objects one-to-one.
		boolean webViewRegistered = false;

		// Only the exact empty string matches equalsIgnoreCase(""), so blank ids made of spaces
		// pass this check.
		if (webViewId == null || webViewId.equalsIgnoreCase("") || webViewObject == null)
			throw new YAdsBridgeException("Invalid inputs to registerWebview");

		YAdLog.i("yadsdk_log", "YAdsBridgeState: RegisterWebView called for webview id: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);

		if (!webViewMap.containsKey(webViewId) && !webViewMap.containsValue(webViewObject))
		{
			synchronized (this)
			{
				webViewMap.put(webViewId, webViewObject);

				// Adding the slot map
				Map<String, SlotViewDetails> slotMap = new HashMap<String, SlotViewDetails>();
				// Each registered id gets an empty slot map. Slot methods check for this entry
				// with containsKey, so addSlot is refused until the webview is registered.
				webViewIdToSlotMap.put(webViewId, slotMap);

				webViewRegistered = true;
			}
		}
		else
		{
			YAdLog.i("yadsdk_log", "YAdsBridgeState: Webview already registered. Skipping registration for webview id: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		return webViewRegistered;
	}

	/**
	 * Removal goes by id alone; the object argument is only checked for null. An unknown id is
	 * logged and ignored.
	 */
	public void deregisterWebView(String webViewId, Object webViewObject) throws YAdsBridgeException
	{
		if (webViewId == null || webViewId.equalsIgnoreCase("") || webViewObject == null)
			throw new YAdsBridgeException("Invalid inputs to deregisterWebview");

		YAdLog.i("yadsdk_log", "YAdsBridgeState: deregisterWebView called for webview id: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);

		if (webViewMap.containsKey(webViewId))
		{
			synchronized (this)
			{
				// Remove the mapping
				webViewMap.remove(webViewId);
				YAdLog.i("yadsdk_log", "YAdsBridgeState: Removed entry for webviewId: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);

				// Remove slot map
				Map<String, SlotViewDetails> slotMap = webViewIdToSlotMap.get(webViewId);

				// Transactions of every slot are cleared before the map is dropped, so slot detail
				// objects still held elsewhere end up with empty transaction lists.
				for (Map.Entry<String, SlotViewDetails> entry : slotMap.entrySet())
				{
					SlotViewDetails details = entry.getValue();
					details.removeAllTransactions();
				}

				slotMap.clear();

				webViewIdToSlotMap.remove(webViewId);
			}
		}
		else
			YAdLog.i("yadsdk_log", "YAdsBridgeState: No entry for webview id: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);
	}

	public int getRegisteredWebViewCount()
	{
		int count = 0;
		
		if (webViewMap != null)
			count = webViewMap.size();
		
		return count;

	}

	/**
	 * Returns null for a null, empty or unregistered id. Otherwise it returns the live slot map
	 * itself, so changes made by the caller alter this state.
	 */
	public Map<String, SlotViewDetails> getSlotDetailsMap(String webViewId)
	{
		Map<String, SlotViewDetails> slotMap = null;

		if (webViewId != null && !webViewId.equalsIgnoreCase("") && webViewIdToSlotMap.containsKey(webViewId))
			slotMap = webViewIdToSlotMap.get(webViewId);

		return slotMap;
	}

	// Returns the slot details for the given slot Id.
	// If no slot details is found, null is returned
	public SlotViewDetails getSlotDetails(String webViewId, String slotId)
	{
		SlotViewDetails slotViewDetail = null;

		// Invalid input is logged as a warning and gives null. A valid webview with no such slot
		// also gives null, but without a warning.
		if (webViewId == null || !webViewIdToSlotMap.containsKey(webViewId) || slotId == null || "".equalsIgnoreCase(slotId))
			YAdLog.w("yadsdk_log", "YAdsBridgeState: Invalid inputs to getSlotDetails", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			YAdLog.d("yadsdk_log", "YAdsBridgeState: getslotDetails called for webviewId: " + webViewId + "  slotId: " + slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			Map<String, SlotViewDetails> slotDetailsMap = webViewIdToSlotMap.get(webViewId);

			slotViewDetail = slotDetailsMap.get(slotId);
		}

		return slotViewDetail;
	}

	/**
	 * A null slotViewDetails is stored as a value. An unregistered webview or an empty slot id is
	 * only logged, so the caller gets no failure signal.
	 */
	public void addSlot(String webViewId, String slotId, SlotViewDetails slotViewDetails)
	{
		if (webViewId == null || !webViewIdToSlotMap.containsKey(webViewId) || slotId == null || "".equalsIgnoreCase(slotId))
			YAdLog.w("yadsdk_log", "YAdsBridgeState: Invalid inputs to addSlot", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			YAdLog.d("yadsdk_log", "YAdsBridgeState: addSlot called for webviewId: " + webViewId + "  slotId: " + slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			Map<String, SlotViewDetails> slotDetailsMap = webViewIdToSlotMap.get(webViewId);

			// An existing entry for the same slot id is overwritten; the old details keep their
			// transactions.
			if (slotDetailsMap.containsKey(slotId))
				YAdLog.w("yadsdk_log", "YAdsBridgeState: Replacing slotViewDetails object", Constants.LogSensitivity.YAHOO_SENSITIVE);

			synchronized (this)
			{
				slotDetailsMap.put(slotId, slotViewDetails);
			}
		}
	}

	/**
	 * Returns true for any valid registered webview and non-empty slot id, whether or not the slot
	 * was present.
	 */
	public boolean removeSlot(String webViewId, String slotId)
	{
		boolean removed = false;

		if (webViewId == null || !webViewIdToSlotMap.containsKey(webViewId) || slotId == null || "".equalsIgnoreCase(slotId))
			YAdLog.w("yadsdk_log", "YAdsBridgeState: Invalid inputs to removeSlot", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			YAdLog.d("yadsdk_log", "YAdsBridgeState: removeSlot called for webviewId: " + webViewId + "  slotId: " + slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
			
			// get the slot map
			Map<String, SlotViewDetails> slotMap = webViewIdToSlotMap.get(webViewId);

			// Clears the slot's transactions before removing it, matching what deregisterWebView
			// does for every slot.
			if (slotMap.containsKey(slotId))
			{
				// remove all transactions
				SlotViewDetails slotDetails = slotMap.get(slotId);
				slotDetails.removeAllTransactions();
			}

			synchronized (this)
			{
				slotMap.remove(slotId);
				removed = true;
			}
		}

		return removed;
	}

	/**
	 * Returns false when no slot matches. Otherwise it returns the list's add result, which is
	 * true for an ArrayList. Duplicates are kept: adding "t1" twice stores two entries.
	 */
	public boolean addTransaction(String webViewId, String slotId, String transactionId)
	{
		boolean transactionAdded = false;

		SlotViewDetails slotDetails = getSlotDetails(webViewId, slotId);

		if (slotDetails == null)
			YAdLog.w("yadsdk_log", "YAdsBridgeState: No SlotViewDetail found. Aborting add transaction", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			synchronized (this)
			{
				transactionAdded = slotDetails.addTransaction(transactionId);
			}
		}

		return transactionAdded;
	}

	/**
	 * Replaces the slot's parameter map with the given reference; a missing slot is only logged.
	 */
	public void addQueryParamsMap(String webViewId, String slotId, Map<String, Object> paramsMap)
	{
		SlotViewDetails slotDetails = getSlotDetails(webViewId, slotId);

		if (slotDetails == null)
			YAdLog.w("yadsdk_log", "YAdsBridgeState: No SlotViewDetail found. Aborting add transaction", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			slotDetails.setParamsMap(paramsMap);
		}
	}
	
	/**
	 * Returns false when the slot is missing or the id is not in the list. Only one occurrence is
	 * removed per call.
	 */
	public boolean removeTransaction(String webViewId, String slotId, String transactionId)
	{
		boolean transactionRemoved = false;
		SlotViewDetails slotDetails = getSlotDetails(webViewId, slotId);

		if (slotDetails == null)
			YAdLog.w("yadsdk_log", "YAdsBridgeState: No SlotViewDetail found. Aborting remove transaction", Constants.LogSensitivity.YAHOO_SENSITIVE);
		else
		{
			synchronized (this)
			{
				transactionRemoved = slotDetails.removeTransaction(transactionId);
			}
		}

		return transactionRemoved;
	}

	/**
	 * An inner, non-static class, so every instance is created through an enclosing
	 * YAdsBridgeState, and its transaction methods lock on that enclosing object. Its slotId field
	 * is set separately from the key it is stored under in the slot map.
	 */
	public class SlotViewDetails
	{
		private String slotId;
		private YAd yad;
		private String beacon;
		private List<String> transactions = null;
		private Map<String,Object> paramsMap;

		public SlotViewDetails()
		{
			// Created here so that the transaction methods never find a null list.
			transactions = new ArrayList<String>();
		}

		public String getSlotId()
		{
			return slotId;
		}

		public void setSlotId(String slotId)
		{
			this.slotId = slotId;
		}

		public YAd getYad()
		{
			return yad;
		}

		public void setYad(YAd yad)
		{
			this.yad = yad;
		}

		public String getBeacon()
		{
			return beacon;
		}

		public void setBeacon(String beacon)
		{
			this.beacon = beacon;
		}

		public boolean addTransaction(String transactionId)
		{
			boolean added = false;

			// Locks the same monitor as the outer class's blocks. Java monitors are reentrant, so
			// calls made while the outer lock is held do not block.
			synchronized (YAdsBridgeState.this)
			{
				added = transactions.add(transactionId);
			}

			return added;
		}

		public boolean removeTransaction(String transactionId)
		{
			boolean removed = false;

			synchronized (YAdsBridgeState.this)
			{
				// A String argument selects List.remove(Object), which removes the first equal
				// element rather than an element at an index.
				removed = transactions.remove(transactionId);
			}

			return removed;
		}

		public void removeAllTransactions()
		{
			synchronized (YAdsBridgeState.this)
			{
				transactions.clear();
			}
		}
		
		public void setParamsMap(Map<String, Object> paramsMap) {
			this.paramsMap = paramsMap;
		}
		
		public Map<String, Object> getParamsMap() {
			return this.paramsMap;
		}
	}
}
