/*
 * Keeps one process-wide, in-memory table of ad state, where each entry is keyed by a copy of a
 * request's parameter map. Callers first obtain the store through getInstance and create an entry
 * with createOrGetAdStoreEntry. They then read and change that entry's counters, flags, two ad
 * queues and queue of waiting callbacks through the keyed helper methods. Those helpers lock the
 * singleton, and each one only logs and returns a default when no entry exists for the parameters.
 * A periodic expiry pass scans every entry's CSC pool, removes spent or timed-out ads, and asks
 * YAdService to refill them. Whether the low-water test looks at pool sizes or at waiting
 * callbacks depends on the EnableCSCAds configuration value.
 */
package com.yahoo.yadsdk;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.TreeSet;

/**
    This is a singleton class that acts as the master in-memory repository for all YAds...
    This class also contains some utility methods to manage/access the YAds more conveniently
*/
public class YAdStore {

    /**
     * Lazily created singleton; getInstance is the only place shown that assigns it, and the
     * helper methods below lock on it.
     */
    private static YAdStore instance = null;

    /**
     * Map from parameter key to per-request state; getInstance creates it only after construction,
     * so a store built directly through the constructor has a null map.
     */
    private Map<AdPrimaryKey, YAdStoreEntry> entries = null;

    /**
     * Protected rather than private, so a subclass can be created without going through
     * getInstance; such an instance gets no entries map or configuration manager.
     */
    protected YAdStore(){}

    /**
     * Locks the class on every call, so two threads racing on first use can never create two
     * stores. The map and configuration manager are attached before the instance is returned, so
     * callers always see a store that is fully set up.
     */
    public static YAdStore getInstance(){
        synchronized(YAdStore.class) {
            if(instance == null){
                YAdLog.i("yadsdk_log", "YAdStore: No instance of AD store has been created...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance = new YAdStore();
                instance.entries = new HashMap<AdPrimaryKey, YAdStoreEntry>();
                // Must run after construction because the instance initializer below resets
                // mConfigurationManager to null.
                instance.initConfigurationManager();
                YAdLog.i("yadsdk_log", "YAdStore: An empty store instance has been created...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return instance;
    }

    public YAdService mYAdService;
    public YConfigurationManager mConfigurationManager;
    {
        // Instance initializer: runs before the constructor body, leaving both references null
        // until initConfigurationManager or the expiry pass fills them in.
        mYAdService = null;
        mConfigurationManager = null;
    }
    /**
     * Fetches the configuration manager once; checkIfCSCAdsAreEnabled on every entry reads through
     * this reference.
     */
    private void initConfigurationManager() {
        if (mConfigurationManager == null) {
            mConfigurationManager = YConfigurationManager.getInstance();
        }
    }

    /*
      Creates an Ad Store entry if one didn't exist already
      The entry is created and stored within this synchronized block
    */
    public YAdStoreEntry createOrGetAdStoreEntry(HashMap<String, String> params) {

        YAdStoreEntry adStoreEntry = null;

        // The lookup and the insert happen under one lock, so two callers with equal parameters
        // get the same entry instead of each inserting its own. Because AdPrimaryKey copies the
        // map, changing params after this call does not move the entry.
        synchronized (this) {
            adStoreEntry = getAdStoreEntry(params);
            if(adStoreEntry == null){
                //Create a new key and entry in the store!
                adStoreEntry = new YAdStoreEntry();
                // The entry is an inner instance tied to this store, and the key is a fresh copy
                // of params; a later lookup with an equal map finds it through AdPrimaryKey.equals
                // and hashCode.
                instance.entries.put(new AdPrimaryKey(params), adStoreEntry);
                YAdLog.i("yadsdk_log", "YAdStore: An empty store entry has been created for "+params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return adStoreEntry;
    }

    /**
     * Plain lookup with no lock of its own; the keyed helpers below call it while already holding
     * the store's monitor. It returns null when no entry matches.
     */
    public YAdStoreEntry getAdStoreEntry(HashMap<String, String> params){
        return entries.get(new AdPrimaryKey(params));
    }

    public void removeAdStoreEntry(HashMap<String, String> params){

        // Removing the entry discards its counters, pools and waiting handlers together; a later
        // createOrGetAdStoreEntry with the same parameters starts again from zero.
        synchronized (instance) {
            YAdLog.i("yadsdk_log", "YAdStore: Removed an ad Store entry...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            entries.remove(new AdPrimaryKey(params));
        }
    }

    /**
        Set of Methods to operate on the ad container count
    */

    public int incrementAdContainerCount(HashMap<String, String> params){
        // Returns the new count, or 0 when no entry exists, so a result of 0 always means the
        // entry was missing.
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                adStoreEntry.containerCount++;
                YAdLog.i("yadsdk_log", "YAdStore: Incremented the Container Count for " + params.toString() + " to " + adStoreEntry.containerCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
                ret = adStoreEntry.containerCount;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to increment the Container Count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return ret;
    }

    /**
     * The count never drops below zero: at 0 it stays 0 and only logs. For example, counts 2, 1
     * and 0 are returned by three calls, and a fourth call also returns 0.
     */
    public int decrementAdContainerCount(HashMap<String, String> params) {
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                if(adStoreEntry.containerCount > 0) {
                    adStoreEntry.containerCount--;
                    YAdLog.i("yadsdk_log", "YAdStore: Decrementing the Container Count for " + params.toString() + " to " + adStoreEntry.containerCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                else{
                    YAdLog.i("yadsdk_log", "YAdStore: Not decrementing the Container Count for " + params.toString() + " because it is already at "+adStoreEntry.containerCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                // Returns the value after any decrement; 0 is returned both for a floor hit and
                // for a missing entry.
                ret = adStoreEntry.containerCount;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to decrement the Container Count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return ret;
    }

    /**
     * Returns 0 both when no entry exists and when the entry has no registered containers.
     */
    public int getAdContainerCount(HashMap<String, String> params){
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.containerCount;
            }
        }

        return ret;
    }

    /**
     * Overwrites the count with no range check, so any int, including a negative one, is stored as
     * given.
     */
    public void setAdContainerCount(HashMap<String, String> params, int count) {

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                YAdLog.i("yadsdk_log", "YAdStore: Set the Container Count for " + params.toString() + " to " + count, Constants.LogSensitivity.YAHOO_SENSITIVE);
                adStoreEntry.containerCount = count;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to set the Container Count to " + count + "!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * Returns the entry's own queue object, not a snapshot, or null when there is no entry; the
     * lock covers only the lookup.
     */
    public Queue<YAd> getCSCAdPool(HashMap<String, String> params) {
    	
    	synchronized (YAdStore.instance) {
        YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
        if (adStoreEntry != null) {
            return adStoreEntry.cscAdPool;
        }
        }
        return null;
    }

    /**
     * Size of the CSC queue under the store lock, with 0 for a missing entry.
     */
    public int getCSCAdPoolQueueSize(HashMap<String, String> params) {
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.cscAdPool.size();
            }
        }

        return ret;
    }

    /**
     * Same as the CSC size query, but for the non-CSC queue.
     */
    public int getNonCSCAdPoolQueueSize(HashMap<String, String> params) {
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.nonCscAdPool.size();
            }
        }

        return ret;
    }
    /**
     * Returns false when no entry exists, the same as an entry whose flag was never set.
     */
    public boolean isPreLoadedAdPresent(HashMap<String, String> params) {
        boolean ret = false;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.preLoadedAdPresent;
            }
        }

        return ret;
    }

    /**
     * Stores the flag only when the entry exists; otherwise it logs and nothing changes.
     */
    public void setPreLoadedAdPresentFlag(HashMap<String, String> params, boolean flag) {

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                YAdLog.i("yadsdk_log", "YAdStore: Set the pre-loaded ad flag for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                adStoreEntry.preLoadedAdPresent = flag;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to set the pre-loaded ad flag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     Methods to get/set the pendingAdRequest member
     */
    public boolean isAdRequestPending(HashMap<String, String> params) {
        // Returns false for a missing entry, so callers cannot tell "no entry" from "no request
        // pending".
        boolean ret = false;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.pendingAdRequest;
            }
        }

        return ret;
    }

    /**
     * Stores the flag only when the entry exists; a missing entry is logged and left alone.
     */
    public void setPendingAdRequestFlag(HashMap<String, String> params, boolean flag){

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if(adStoreEntry != null) {
                YAdLog.i("yadsdk_log", "YAdStore: Set the pending AD request flag for " + params.toString() + " to " + flag, Constants.LogSensitivity.YAHOO_SENSITIVE);
                adStoreEntry.pendingAdRequest = flag;
            }
            else{
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for "+params.toString()+" does not exist!!! Not able to set the pending AD request flag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }


    /**
     Methods to get/set the adFetchFailureCount member
     */
    public int incrementAdFetchFailureCount(HashMap<String, String> params) {

        // Returns the count after the increment, so the first failure returns 1; a missing entry
        // returns 0.
        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                adStoreEntry.adFetchFailureCount++;
                YAdLog.i("yadsdk_log", "YAdStore: Incrementing AD fetch failure count for " + params.toString() + " to " + adStoreEntry.adFetchFailureCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
                ret = adStoreEntry.adFetchFailureCount;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to increment AD fetch failure count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return ret;

    }

    /**
     * Returns 0 for a missing entry as well as for an entry with no recorded failures.
     */
    public int getAdFetchFailureCount(HashMap<String, String> params){

        int ret = 0;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                ret = adStoreEntry.adFetchFailureCount;
            }
        }

        return ret;
    }

    /**
     * Sets the failure count back to 0; incrementAdFetchFailureCount is the only other method
     * shown that changes it.
     */
    public void resetAdFetchFailureCount(HashMap<String, String> params){
        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) {
                YAdLog.i("yadsdk_log", "YAdStore: Resetting the AD fetch failure count for " + params.toString() + " to 0", Constants.LogSensitivity.YAHOO_SENSITIVE);
                adStoreEntry.adFetchFailureCount = 0;
            } else {
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to reset the AD fetch failure count!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     Handlers waiting for an ad are queued per store entry and dequeued in order,
     or removed individually
     */

    public void enqueueAdReadyHandler(HashMap<String, String> params, YAdReadyCallback handler) {
        // A null handler is rejected before any locking, so the queue never holds null and dequeue
        // can treat null as "none".
        if(handler == null){
            YAdLog.w("yadsdk_log", "YAdStore: The given handler is null! Not enqueuing the handler...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        // Handlers join the back of a FIFO queue; the single-argument dequeue hands them out in
        // arrival order.
        synchronized(instance){
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if(adStoreEntry != null){
                YAdLog.i("yadsdk_log", "YAdStore: Enqueued the handler for "+params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                adStoreEntry.adReadyHandlers.add(handler);
            }
            else{
                YAdLog.w("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to enqueue the handler!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * Takes the oldest waiting handler, or null when the entry is missing or its queue is empty.
     */
    public YAdReadyCallback dequeueAdReadyHandler(HashMap<String, String> params) {

        YAdReadyCallback handler = null;

        synchronized(instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            // The size check comes before remove because Queue.remove throws on an empty queue.
            if (adStoreEntry != null && adStoreEntry.adReadyHandlers.size() > 0) {
                YAdLog.i("yadsdk_log", "YAdStore: Dequeuing the handler for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                handler = adStoreEntry.adReadyHandlers.remove();
            } else {
                //Not an error: there may simply be no pending handler, callers get null
                YAdLog.i("yadsdk_log", "YAdStore: No handler found for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        
        return handler;
    }

    /**
     * Removes one specific handler wherever it sits in the queue and returns it, or returns null
     * when it is absent or no entry exists.
     */
    public YAdReadyCallback dequeueAdReadyHandler(HashMap<String, String> params, YAdReadyCallback handler){
        if(handler == null){
            return null;
        }

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if(adStoreEntry != null){
                Iterator<YAdReadyCallback> handlerIter = adStoreEntry.adReadyHandlers.iterator();
                while(handlerIter.hasNext()){
                    YAdReadyCallback tmpHandler = handlerIter.next();
                    // Compared by identity, not equals, so only the exact object that was enqueued
                    // matches; only the first match is removed.
                    if(tmpHandler == handler){
                        handlerIter.remove();
                        YAdLog.i("yadsdk_log", "YAdStore: Found and dequeued the handler for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and returning at once stops the scan after one removal.
                        return tmpHandler;
                    }
                }
            }
            else{
                YAdLog.d("yadsdk_log", "YAdStore: The requested Ad Store Entry doesn't exist anymore!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
            return null;
        }
    }

    /**
     Methods to enqueue and dequeue the CSC Ad in the adStoreEntry
     */

    public void enqueueCSCAd(HashMap<String, String> params, YAd adToEnqueue) {

        // Appends to the back of the CSC queue under the store lock; a null ad or a missing entry
        // only logs.
        synchronized(instance){
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if(null != adStoreEntry)
            {
                if (null != adToEnqueue)
                {
                    adStoreEntry.cscAdPool.add(adToEnqueue);
                    YAdLog.i("yadsdk_log", "YAdStore: Enqueued the CSC Ad for " + params.toString() + " .Total CSC Ad Count:" + adStoreEntry.cscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                else
                    {
                    YAdLog.i("yadsdk_log", "YAdStore: The CSC YAD passed for enqueueing is NULL for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }
            }
            else{
                YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to enqueue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * Removes the oldest CSC ad, or returns null when the entry is missing or the queue is empty.
     */
    public YAd dequeueCSCAd(HashMap<String, String> params) {

        YAd ad = null;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
        	
            try {
                  if (adStoreEntry != null) {
                      // Queue.remove throws NoSuchElementException on an empty pool; the catch
                      // below turns that into a logged null result.
                      ad = adStoreEntry.cscAdPool.remove();
                      YAdLog.d("yadsdk_log", "YAdStore: Returning the CSC Ad: " + ad.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                      YAdLog.d("yadsdk_log", "YAdStore: Total CSC Ad Count:" + adStoreEntry.cscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                  } else {
                      YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to dequeue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                  }

              
            } catch (NoSuchElementException nsee) {
                YAdLog.w("yadsdk_log", "YAdStore: The CSC AD for "+params.toString()+" does not exist!!! Not able to dequeue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE, nsee);
            } catch (Exception ex) {
                YAdLog.w("yadsdk_log", "YAdStore: Some exception occured for "+params.toString()+"!!! Not able to dequeue the CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
            }
            return ad;
        }
    }

    /**
     * Same as enqueueCSCAd, but it appends to the non-CSC queue.
     */
    public void enqueueNonCSCAd(HashMap<String, String> params, YAd adToEnqueue) {


        synchronized(instance){
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if(null != adStoreEntry)
            {
                if (null != adToEnqueue)
                {
                    adStoreEntry.nonCscAdPool.add(adToEnqueue);
                    YAdLog.i("yadsdk_log", "YAdStore: Enqueued the non-CSC Ad for " + params.toString() + " .Total Non-CSC Ad Count:" + adStoreEntry.nonCscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                else
                {
                    YAdLog.i("yadsdk_log", "YAdStore: The CSC YAD passed for enqueueing is NULL for " + params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            }
            else{
                YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to enqueue the non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * Removes the oldest non-CSC ad; an empty queue or a missing entry yields null.
     */
    public YAd dequeueNonCSCAd(HashMap<String, String> params) {

        YAd ad = null;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);

            try {
                if (adStoreEntry != null) {
                    // Throws NoSuchElementException when the pool is empty; it is caught below and
                    // the method returns null.
                    ad = adStoreEntry.nonCscAdPool.remove();
                    YAdLog.d("yadsdk_log", "YAdStore: Returning the non-CSC Ad: " + ad.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YAdLog.d("yadsdk_log", "YAdStore: Total Non-CSC Ad Count:" + adStoreEntry.nonCscAdPool.size(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else {
                    YAdLog.i("yadsdk_log", "YAdStore: The AD Store Entry for " + params.toString() + " does not exist!!! Not able to dequeue the non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } catch (NoSuchElementException nsee) {
                YAdLog.w("yadsdk_log", "YAdStore: The Non-CSC AD for "+params.toString()+" does not exist!!! Not able to dequeue the Non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE, nsee);
            } catch (Exception ex) {
                YAdLog.w("yadsdk_log", "YAdStore: Some exception occured for "+params.toString()+"!!! Not able to dequeue the Non-CSC Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
            }

            return ad;
        }
    }

    /**
     * Runs the entry's low-water test under the store lock; a missing entry counts as not low.
     */
    public boolean isAtLowWaterMarkOnAdStore(HashMap<String, String> params)
    {
    	boolean ret = false;

        synchronized (instance) {
            YAdStoreEntry adStoreEntry = getAdStoreEntry(params);
            if (adStoreEntry != null) 
            {
            	ret = adStoreEntry.checkIfAtLowWaterMark();
            }
        }

        return ret;
    }
    
    /**
     * Inner, non-static class, so each entry reaches the store's configuration manager; fields are
     * package-private and changed only under the store's lock by the helpers above.
     */
    public class YAdStoreEntry{
        /**
         * Number of registered ad containers; it sets the CSC low-water threshold below.
         */
        int containerCount = 0;
        boolean pendingAdRequest = false;
        int adFetchFailureCount = 0;
        boolean preLoadedAdPresent = false;
        /**
         * CSC and non-CSC ads are kept in separate FIFO queues; the expiry pass scans only this
         * CSC queue.
         */
        Queue<YAd> cscAdPool = new LinkedList<YAd>();
        Queue<YAd> nonCscAdPool = new LinkedList<YAd>();
        /**
         * Callbacks waiting for an ad, in arrival order.
         */
        Queue<YAdReadyCallback> adReadyHandlers = new LinkedList<YAdReadyCallback>();


        /**
         * With CSC ads enabled, the entry is low when containers are registered, the non-CSC pool
         * is empty and the CSC pool holds no more ads than there are containers. With CSC ads off,
         * it is low whenever a handler is waiting.
         */
        public boolean checkIfAtLowWaterMark()
        {
        	boolean ret = false;
        	 if(checkIfCSCAdsAreEnabled())
        	 {
        		// Worked case: containerCount 2 with an empty non-CSC pool gives true for 0, 1 or
        		// 2 CSC ads, because each is below 3, and false at 3. With containerCount 0 the
        		// result is always false.
        		if(containerCount != 0 && nonCscAdPool.size() < 1 && cscAdPool.size() < (containerCount + 1))
        		 {
        			 ret = true;
        		 }
        	 }
        	 else{
        		 // With CSC ads off, pool sizes are ignored and only waiting callbacks count.
        		 if (adReadyHandlers.size() > 0) {
        			  ret = true;
        		    }
        	 }
        	
        	return ret;
        }
        
        /**
         * Reads the EnableCSCAds configuration value on every call, so a change takes effect on
         * the next low-water check.
         */
        public boolean checkIfCSCAdsAreEnabled(){
        	boolean ret = false;
            String abn = mConfigurationManager.getConfigurationValue("EnableCSCAds");
            // Matches "true" in any letter case; any other text gives false.
            if(abn.equalsIgnoreCase("true"))
            {
            	ret = true;
            }
            
            return ret;
        }
    }

    /**
        The following are classes/methods used to enable the clean up of Ads that have expired (or) 
        not viewed for an long time (expired)
    */

    public void expireAd() {

        // Holds the store lock for the whole scan, so no keyed helper can change an entry while
        // its ads are being expired.
        synchronized (instance) {
            YAdLog.i("yadsdk_log", "YAdStore: The expiry thread have been started!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            for (AdPrimaryKey key : entries.keySet()) {
            	expireAdsForKey(key);
            }
        }
        
        // Drops the service reference after each pass; the next pass fetches it again through
        // YAdService.getInstance.
        if(null != mYAdService) {
        	//release the service reference after the expiry pass
        	mYAdService = null;
        }
    }

	/**
	 * Scans one entry's CSC pool and handles each expired ad in turn: its preloaded views are
	 * destroyed, it is removed, and a refill check is started. Any exception is logged here, so
	 * expireAd goes on to the next key.
	 */
	private void expireAdsForKey(AdPrimaryKey key) {
		try {
			
		   YAdStoreEntry adStoreEntry = entries.get(key);
		       
		   Iterator<YAd> cscAdsIter = adStoreEntry.cscAdPool.iterator();
           
           // Fetched lazily because expireAd clears this reference after every pass.
           if(null == mYAdService) {
        	   mYAdService = YAdService.getInstance();
           }
           // Also locks the service while ads are removed and refill checks are started, so this
           // pass runs as one step against other code that holds the service's lock.
           synchronized(mYAdService)
           {
	           	   while(cscAdsIter.hasNext()) {
	                   YAd ad = cscAdsIter.next();
	                   // The views are destroyed before the ad leaves the pool; after that, the
	                   // refill check sees the reduced pool size.
	                   if (isAdExpired(ad)) {
	                       mYAdService.destroyPreLoadedAdViews(ad, key.params, instance);
	                       cscAdsIter.remove();
	                       
	                       // Called once for each expired ad, so three expired ads in one pool
	                       // start three refill checks.
	                       mYAdService.initiateCheckForLowWaterMarkAndRequestAd(key.params, true);
	
	                       YAdLog.i("yadsdk_log", "YAdStore: Expired the Ad for " + key.params.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
	                   }
	               }
           }
		} catch (Exception exec) {
			YAdLog.e("yadsdk_log", "YAdStore: Expiry theread has run into issues!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, exec);
		}
	}


    /**
     * An ad is expired when it is null, when its served impressions have reached its maximum
     * count, or when its expiry time, in seconds, is not later than now.
     */
    public boolean isAdExpired(YAd ad) {
        boolean ret = false;

        if(ad ==  null){
            return true;
        }

        // Example: mMaxCount 5 is expired once mNumImpressionsServed reaches 5. A maximum of 0 or
        // less counts as expired from the start.
        if(ad.mMaxCount <= ad.mNumImpressionsServed){
            ret = true;
        }

        // Milliseconds are divided down to whole seconds, so an mExpiryTime equal to the current
        // second already counts as expired.
        if(ad.mExpiryTime <= (System.currentTimeMillis())/1000){
            ret = true;
        }

        return ret;
    }
    
    /**
     *  Indicates whether any ad container is currently registered (container count above zero)
     */
    public boolean isAnyAdContainerCurrentlyRegistered() {
    	// Stops at the first entry whose container count is above zero; with no entries, or a null
    	// map, the result is false.
    	boolean containerOpen = false;
    	
    	synchronized (instance) {
    		if(null != entries) {
    			Iterator<AdPrimaryKey> iter = entries.keySet().iterator();
    			while(iter.hasNext()) {
    				AdPrimaryKey key = iter.next();
    				int containerCount = entries.get(key).containerCount;
    				if(containerCount > 0) {
    					containerOpen = true;
    					break;
    				}
    			}
    		}
    	}
    	
		return containerOpen;
	}

    /**
     * Key that compares parameter maps by content rather than by identity, together with the store
     * that owns it.
     */
    public class AdPrimaryKey{
        HashMap<String, String> params;

        public AdPrimaryKey(HashMap<String, String> hs){
            // Copies the caller's map, so later changes to it cannot change this key's hash or
            // equality while it sits in the map.
            params = new HashMap<String, String>(hs);
        }

        /**
         * Starts from 31 plus the store's hash, then folds in each value in sorted-key order, so
         * HashMap iteration order cannot change the result. Keys themselves are not hashed: {a=x}
         * and {b=x} get the same hash, and equals tells them apart.
         */
        @Override
        public int hashCode(){
            final int prime = 31;
            int result = 1;
            result = prime * result + this.getYAdStore().hashCode();
            TreeSet<String> sortedKeys = new TreeSet<String>(params.keySet());
            for (String key : sortedKeys) {
                // Each step computes result*31 + valueHash; a null value would throw here.
                result = result * prime + params.get(key).hashCode();
            }
            return result;
        }
        
        /**
         * Two keys are equal when they belong to the same store and hold the same key set with
         * equal values; map order does not matter.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            
            AdPrimaryKey other = (AdPrimaryKey) obj;
            
            // Keys from different store instances never match, even with identical parameters.
            if( ! this.getYAdStore().equals(other.getYAdStore())) {
                return false;
            }
            
            if ((this.params == null && other.params != null) || (this.params != null && other.params == null))
            {
                return false;
            }
            
            if ((this.params != null) && (other.params != null))
            {
                // Checking the sizes first means the one-way loop below is enough: with equal
                // sizes, every key of this map present in the other proves the key sets are the
                // same.
                if (this.params.size() != other.params.size())
                {
                    return false;
                }
                for (String key : this.params.keySet())
                {
                    if (!other.params.containsKey(key))
                    {
                        return false;
                    }
                    
                    String value = other.params.get(key);
                    if (!this.params.get(key).equals(value))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Reaches the enclosing store so that hashCode and equals can include which store owns the
         * key.
         */
        private YAdStore getYAdStore(){
            return YAdStore.this;
        }
    }
}
