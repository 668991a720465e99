package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class implements the business logic which controls how events are managed by the SDK. It persists currently 
 * unhandled events and dispatches them later. 
 *
 * It is a singleton class and the sendEvent() function is the main entry function into 
 *   this class. All clients are advised to call sendEvent() function to send any valid event. 
 */
public class YEventManager
{
    private static final String                   LOG_TAG                                   = "yadsdk_log";
    private static YEventManager                  instance                                  = null;
    protected boolean                             mIsAckPendingConsolidatible               = false;
    protected boolean                             mIsAckPendingNonConsolidatible            = false;
    protected boolean                             mIsEventTrackingEnabled                   = false;
    /**
     * Volatile because it is set from sendEvent and read again in the configuration and loading
     * callbacks.
     */
    protected volatile boolean                    mIsReleaseRequested                       = false;
    /**
     * State lifecycle: NOT_INITIALIZED to INITIALIZING to INITIALIZED, or EVENT_DISABLED, or
     * INVALID. shutdown returns it to NOT_INITIALIZED.
     */
    protected EventManagerState                   mIsInitialized                            = EventManagerState.NOT_INITIALIZED;
    protected Context                             mContext                                  = null;
    protected String                              appId                                     = null;
    protected Future<?>                           mFutureTriggerDispatchEvent               = null;
    protected ScheduledExecutorService            mDispatchEventThreadPool                  = null;
    protected ArrayList<YEventData>               mPendingEventsConsolidatibleList          = null;
    protected ArrayList<YEventData>               mInitializationPendingEventsConsolidatibleList = null;
    protected ArrayList<YEventData>               mPendingEventsNonConsolidatibleList       = null;
    protected ArrayList<YEventData>               mInitializationPendingEventsNonConsolidatibleList = null;
    protected YDispatchManager                    mDispatchManager                          = null;
    protected YEventDataAccessLayer               mEventDataAccessLayer                     = null;
    protected YConfigurationManager               mConfigurationManager                     = null;
   
    
    /** Different possible internal states of the YEventManager. */
    public static enum EventManagerState
    {
        /**
         * EVENT_DISABLED can become INITIALIZED again. No transition out of INVALID appears in
         * this class.
         */
        INVALID, NOT_INITIALIZED, INITIALIZING, INITIALIZED, EVENT_DISABLED;
    }

    /**
     * Protected constructor for this class.
     */
    protected YEventManager() { }

    /**
     * This function provides a reference to YEventManager instance.
     * This is a public utility API, and can be used by external clients to retrieve event manager instance.
     *
     * @return Returns instance to this YEventManager object.
     */
    public static YEventManager getInstance() 
    {
        synchronized (YEventManager.class) 
        {
            // Lazily created under the class lock, so concurrent callers get the same instance.
            if (instance == null)
            {
                YAdLog.i(LOG_TAG, "YEventManager: No instance of YEventManager found. Creating one...", LogSensitivity.YAHOO_SENSITIVE);
                instance = new YEventManager();
            }
        }
        return instance;
    }

    /**
     * This function initializes YEventManager to get ready for accepting and managing events.
     * It obtains the dispatch manager, data access layer and configuration manager, and initializes the
     * lists holding events received during initialization. The rest of the initialization continues once
     * the configuration manager reports that it is ready.
     * 
     * @param mContext Indicates mContext of the client who initialized this class
     * 
     * @return This function returns true.
     */
    protected synchronized boolean initialize(Context mContext)
    {
        /* If the dispatch manager and other dependency objects are not initialized, initialize them */
        if (mDispatchManager == null) {
            mDispatchManager = YDispatchManager.getInstance();
        }
        
        /* Initializing event data access layer object */
        if (mEventDataAccessLayer == null) {
            mEventDataAccessLayer = YEventDataFileAccessLayer.getInstance();
        }

        /* Initializing configuration manager reference and requesting configuration manager to be ready */
        appId = MiscUtils.getAppId(mContext);
        if(mConfigurationManager == null) {
            mConfigurationManager = YConfigurationManager.getInstance(appId);
        }
        
        /* If the thread pool for event dispatching is not initialized, initialize it */
        if (mDispatchEventThreadPool == null ) {
            initializeEventDispatchThreadPool();
        }
        
        this.mContext = mContext;

        /* Marking the state of YEventManager as being initialized */
        mIsInitialized = EventManagerState.INITIALIZING;
        YAdLog.d(LOG_TAG, "YEventManager: Current State:"+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
        // A new initialization discards any release request left from before.
        mIsReleaseRequested = false;
        
        /* Initializing the pending event list during initialization sequence to be empty lists*/
        mInitializationPendingEventsConsolidatibleList = new ArrayList<YEventData>();
        mInitializationPendingEventsNonConsolidatibleList = new ArrayList<YEventData>();
        
        /* Requesting the configuration manager to initialize and continuing once it is ready */
        mConfigurationManager.initialize(appId, mContext, new YConfigurationManager.ConfigurationReadyReceiver() {
            @Override
            public void onConfigurationManagerInitialized(boolean isConfigurationReady) {
                // The configuration callback may arrive on another thread, so the manager's lock
                // is taken before its state changes.
                synchronized(YEventManager.this){
                    initializeBasedOnConfigurationManager(isConfigurationReady);
                }
            }
        });
        
        return true;
    }
    
    /**
     * This is a protected utility function of the initialization function.
     * This function is responsible for initializing a newly created scheduled executor service
     * with a single thread, so that dispatch triggers never run in parallel.
     */
    protected synchronized void initializeEventDispatchThreadPool()
    {
        // One thread only, so scheduled dispatch triggers never run in parallel.
        mDispatchEventThreadPool = Executors.newScheduledThreadPool(1, new YAdSDKThreadFactory("YTriggerDispatchEventScheduledThreadPool"));
    }

    /**
     * This is a protected utility function of the initialization function. It is tasked to initialize YEventManager object, based on the value retrieved.
     * It is called as a callback through the ConfigurationManager initialization listener.
     * 
     * @param isConfigurationReady boolean variable indicating whether initialization of the ConfigurationManager, which YEventManager depends on, is successful or not.
     */
    protected synchronized void initializeBasedOnConfigurationManager(boolean isConfigurationReady)
    {
        // If the configuration failed or eventing is disabled, the manager goes to EVENT_DISABLED
        // and the events persisted on disk are erased, not dispatched.
        if(isConfigurationReady && checkIfEventIsEnabled())
        {
            if(!mIsReleaseRequested)
            {
                loadEventsFromFile();           /* Attempting to load events from the disk. */
            }
            else
            {
                // A release requested while waiting for configuration skips loading from disk. The
                // events received during initialization are appended to the file and the manager
                // returns to NOT_INITIALIZED.
                dumpAndClearEvents(mInitializationPendingEventsConsolidatibleList, mInitializationPendingEventsNonConsolidatibleList);
                mIsReleaseRequested = false;
                mIsInitialized = EventManagerState.NOT_INITIALIZED;
                YAdLog.d(LOG_TAG, "YEventManager: Current State:"+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        else
        {
            // EVENT_DISABLED is left again by sendEvent once the configuration reports eventing
            // enabled.
            mIsInitialized = EventManagerState.EVENT_DISABLED;
            YAdLog.d(LOG_TAG, "YEventManager: Current State:"+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
            
            if (mInitializationPendingEventsConsolidatibleList != null)
                mInitializationPendingEventsConsolidatibleList.clear();
            
            if (mInitializationPendingEventsNonConsolidatibleList != null)
                mInitializationPendingEventsNonConsolidatibleList.clear();
            
            mEventDataAccessLayer.clearData(mContext);
            
            if (mIsReleaseRequested)
                mIsReleaseRequested = false;
        }
    }
    
    /**
     * This is a protected utility function for initialization function.
     * When the eventing system is enabled, eventing system would try to load the persisted events from the file.
     * This function retrieves the persisted events by reading them from the file and calling processLoadedEvents() function
     * upon retrieval.
     */
    protected void loadEventsFromFile()
    {
        // Loading may finish later. processLoadedEvents is synchronized because the callback can
        // run outside this call.
        EventLoadedCallback callback = new EventLoadedCallback() {
            @Override
            public void onEventLoaded(ArrayList<YEventData> events) {
                processLoadedEvents(events);
            }
        };

        /* Calling the Data Access Layer API to retrieve existing events*/
        mEventDataAccessLayer.extractData(mContext, callback);
    }
    
    /**
     * This is a synchronized utility function which gets called once the events have been loaded from the file.
     * This function populates two pending event list queues maintained separately for consolidatible and non-consolidatible events. It populates the queues by 
     * placing the previously loaded events from disk into the appropriate lists based on the consolidation state. 
     * 
     * @param extractedData arraylist which contains all previously loaded events from the disk.
     */
    protected synchronized void processLoadedEvents(ArrayList<YEventData> extractedData)
    {
        try
        {
            if(mPendingEventsConsolidatibleList == null)
                mPendingEventsConsolidatibleList = new ArrayList<YEventData>();
            
            if(mPendingEventsNonConsolidatibleList == null)
                mPendingEventsNonConsolidatibleList = new ArrayList<YEventData>();
            
            if(extractedData != null)
            {
                for(YEventData eventData : extractedData)
                {
                    if(eventData.getConsolidatibleState().equalsIgnoreCase("Consolidatible"))
                    {
                        // Each pending list is capped at 30. Hitting the cap breaks out of the
                        // whole loop, so later events of either state in the file are not loaded.
                        if(mPendingEventsConsolidatibleList.size() < 30)
                            mPendingEventsConsolidatibleList.add(eventData);
                        else
                        {
                            YAdLog.w(LOG_TAG, "YEventManager: Exceeded the limit on count of events which could be cached!!! Not storing the event!!!", LogSensitivity.YAHOO_SENSITIVE);
                            break;
                        }
                    }
                    else if(eventData.getConsolidatibleState().equalsIgnoreCase("Non-Consolidatible"))
                    {
                        if(mPendingEventsNonConsolidatibleList.size() < 30)
                            mPendingEventsNonConsolidatibleList.add(eventData);
                        else
                        {
                            YAdLog.w(LOG_TAG, "YEventManager: Exceeded the limit on count of events which could be cached!!! Not storing the event!!!", LogSensitivity.YAHOO_SENSITIVE);
                            break;
                        }
                    }
                    else
                    {
                        // Events whose state is neither value are skipped with a warning.
                        YAdLog.w(LOG_TAG, "YEventManager: Got an event which can not be categorized based on consolidatible state: "+eventData.toString(), LogSensitivity.YAHOO_SENSITIVE);
                    }
                }
            }
            YAdLog.i(LOG_TAG, "YEventManager: No. of consolidatible events loaded from file: "+mPendingEventsConsolidatibleList.size(), LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.i(LOG_TAG, "YEventManager: No. of non-consolidatible events loaded from file: "+mPendingEventsNonConsolidatibleList.size(), LogSensitivity.YAHOO_SENSITIVE);

            // The lists were just rebuilt from disk, so no earlier hand-over can still be waiting
            // for an ack.
            mIsAckPendingConsolidatible = false;
            mIsAckPendingNonConsolidatible = false;

            /* Processing received events during loading of the events from file */
            if(mInitializationPendingEventsConsolidatibleList != null)
            {
                // The 30-event cap applies to disk and initialization events combined.
                // Initialization events beyond it are dropped when the list is cleared.
                for(YEventData pendingEventVal : mInitializationPendingEventsConsolidatibleList)
                {
                    if(mPendingEventsConsolidatibleList.size() < 30)
                        mPendingEventsConsolidatibleList.add(pendingEventVal);
                    else
                    {
                        YAdLog.w(LOG_TAG, "YEventManager: Exceeded the limit on count of consolidatible events which could be cached!!! Not storing the event!!!", LogSensitivity.YAHOO_SENSITIVE);
                        break;
                    }
                }
                mInitializationPendingEventsConsolidatibleList.clear();
            }

            if(mInitializationPendingEventsNonConsolidatibleList != null)
            {
                for(YEventData pendingEventVal : mInitializationPendingEventsNonConsolidatibleList)
                {
                    if(mPendingEventsNonConsolidatibleList.size() < 30)
                        mPendingEventsNonConsolidatibleList.add(pendingEventVal);
                    else
                    {
                        YAdLog.w(LOG_TAG, "YEventManager: Exceeded the limit on count of non-consolidatible events which could be cached!!! Not storing the event!!!", LogSensitivity.YAHOO_SENSITIVE);
                        break;
                    }
                }
                mInitializationPendingEventsNonConsolidatibleList.clear();
            }

            YAdLog.i(LOG_TAG, "YEventManager: Total Pending Consolidatible events count: "+mPendingEventsConsolidatibleList.size(), LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.i(LOG_TAG, "YEventManager: Total Pending Non-Consolidatible events count: "+mPendingEventsNonConsolidatibleList.size(), LogSensitivity.YAHOO_SENSITIVE);

            // A release that arrived while loading is honored now: everything is written back to
            // disk instead of dispatched.
            if(mIsReleaseRequested)
            {
                dumpAndClearEvents(mPendingEventsConsolidatibleList, mPendingEventsNonConsolidatibleList);
                mIsReleaseRequested = false;
                mIsInitialized = EventManagerState.NOT_INITIALIZED;
                YAdLog.d(LOG_TAG, "YEventManager: Current State: "+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
            }
            else
            {
                // On failure, initializeEventDispatcher has already set INVALID and cleared the
                // lists.
                if(initializeEventDispatcher())
                {
                    mIsInitialized = EventManagerState.INITIALIZED;
                    YAdLog.d(LOG_TAG, "YEventManager: Current State: "+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);

                    // Sends anything already over the threshold and starts the delayed trigger for
                    // the rest.
                    checkAndDispatchEvent("Consolidatible");
                    checkAndDispatchEvent("Non-Consolidatible");
                }
            }
        }
        catch(Exception e)
        {
            // Any failure leaves NOT_INITIALIZED, so the next sendEvent starts initialization
            // again.
            YAdLog.e(LOG_TAG, "YEventManager: Some problem occured while loading events from file...", LogSensitivity.YAHOO_SENSITIVE, e);
            mIsInitialized = EventManagerState.NOT_INITIALIZED;
        }
    }
    
    /**
     * This function dumps both consolidatable and non-consolidatable events based on the event consolidation state and post that clears the 
     * elements in these lists consequently.
     * 
     * @param consolidatibleList list of pending consolidatible events to be dumped.
     * @param nonConsolidatibleList list of pending non-consolidatible events to be dumped.
     */
    protected synchronized void dumpAndClearEvents(ArrayList<YEventData> consolidatibleList, ArrayList<YEventData> nonConsolidatibleList)
    {
        if(mEventDataAccessLayer == null)
            mEventDataAccessLayer = YEventDataFileAccessLayer.getInstance();
        
        // Lists are appended to storage before being cleared; reversing the order would lose the
        // events.
        mEventDataAccessLayer.appendData(mContext, consolidatibleList, nonConsolidatibleList);
        
        if(consolidatibleList != null)
        {
            consolidatibleList.clear();
        }
    
        if(nonConsolidatibleList != null)
        {
            nonConsolidatibleList.clear();
        }
    }

    /**
     * This function initializes the dispatch manager. If that fails, the manager is marked INVALID
     * and all pending events are cleared.
     * 
     * @return boolean value set to true if initialization is successful, otherwise false.
     */
    protected synchronized boolean initializeEventDispatcher()
    {
        boolean res = true;

            // A failed dispatch manager makes the manager INVALID and discards every pending and
            // initialization event.
            if(!mDispatchManager.initialize(mContext)) {
                mIsInitialized = EventManagerState.INVALID;
            YAdLog.d(LOG_TAG, "YEventManager: Current State:"+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
                clearPendingEvents();
                res = false;
            }

        return res;
    }

    /**
     * This function resets consolidatable and non-consolidatable pending events and initialization time pending
     * event lists.
     */
    synchronized private void clearPendingEvents()
    {
        if(mInitializationPendingEventsConsolidatibleList != null)
        {
            mInitializationPendingEventsConsolidatibleList.clear();
        }

        if(mPendingEventsConsolidatibleList != null)
        {
            mPendingEventsConsolidatibleList.clear();
        }

        if(mInitializationPendingEventsNonConsolidatibleList != null)
        {
            mInitializationPendingEventsNonConsolidatibleList.clear();
        }

        if(mPendingEventsNonConsolidatibleList != null)
        {
            mPendingEventsNonConsolidatibleList.clear();
        }
    }
    
    /**
     * This function checks from configuration value if eventing system is enabled or not.
     * 
     * @return boolean value to indicate if eventing system is enabled or not.
     */
    protected boolean checkIfEventIsEnabled()
    {
        boolean result = false;
        // Only the value "true", in any letter case, enables events. A missing or other value
        // disables them.
        if("true".equalsIgnoreCase(mConfigurationManager.getConfigurationValue("EnableEvents")))
            result = true;
        
       YAdLog.d(LOG_TAG, "YEventManager: Eventing is now enabled:"+result, LogSensitivity.YAHOO_SENSITIVE);
       return result;
    }
    
    /**
     * This function would shutdown the YEventManager.
     * This function is protected, which means only internal functions can access this function.
     * The main objective is to clean up all the pending events, signal the event thread pool to release all threads that its holding on to, 
     * and set the state of the manager to be not initialized. After getting into this state, it is up to the client, 
     * on whether to call send event API or not.
     */
    synchronized protected void shutdown()
    {
        YAdLog.i(LOG_TAG, "YEventManager: Shutting Down YEventManager: Shutting down EventDispatcher...", LogSensitivity.YAHOO_SENSITIVE);

        /* Shutting down the dispatcher instance */
        if (mDispatchManager != null)
            mDispatchManager.shutdown();

        /* Clearing the pending event lists before shutdown */
        clearPendingEvents();

        // Only the consolidatible path has a scheduled trigger to cancel.
        stopDispatchRunnable("Consolidatible");
        // shutdownNow interrupts a running task. The pool is set to null so checkAndDispatchEvent
        // creates a new one when needed.
        if(mDispatchEventThreadPool != null)
            mDispatchEventThreadPool.shutdownNow();   

        this.mContext = null;
        mDispatchEventThreadPool = null;
        // NOT_INITIALIZED makes the next non-release sendEvent run initialize() again.
        mIsInitialized = EventManagerState.NOT_INITIALIZED;

        YAdLog.i(LOG_TAG, "YEventManager: YEventManager shut down complete...", LogSensitivity.YAHOO_SENSITIVE);
    }

    
    
    /**
     * This function takes care of accepting valid events. 
     * It validates the given input event and 'decides' what to do with that event.
     * Main workflow of this function is as follows:
     *    - If it is a invalid event, ignore it
     *    - If it is a valid event which is in the middle of initialization, add it to the temporary queue. Events in the temporary queue would later be considered for processing. 
     *    - If it is a valid event and if the manager is already initialized, add the event to the pending list matching its consolidation state.
     *    - Return true if the event was accepted, false otherwise.
     * 
     * This function is synchronized, so that synchronization is held throughout this 
     * whole function based on the object lock. 
     * 
     * @param eventType type of the event
     * @param eventData HashMap containing all field keys and values for the event
     * 
     * @return The boolean result of processing events. True if the event was accepted, false otherwise.
     */
    public synchronized boolean sendEvent(Context mContext, String appId, String eventType, HashMap<String, String> eventData)
    {
        boolean result = false;
        try
        {
            if(eventType != null && eventData != null)
            {
                YAdLog.i(LOG_TAG, "YEventManager: YEventManager current state:"+mIsInitialized.toString()+"!!! Got Event Type:"+eventType+" Event Map:"+eventData.toString()+" event!", LogSensitivity.YAHOO_SENSITIVE);
                
                // The caller's context replaces the stored one on every event, including after
                // shutdown() has set it to null.
                this.mContext = mContext;
                
                // INVALID is set only when dispatch manager initialization fails, and every event
                // is refused with false while in that state.
                if(mIsInitialized == EventManagerState.INVALID) 
                {
                    YAdLog.i(LOG_TAG, "YEventManager: YEventManager is in INVALID state!!!", LogSensitivity.YAHOO_SENSITIVE);
                }
                else if(isShutdownRequest(eventType, eventData) && (mIsInitialized == EventManagerState.NOT_INITIALIZED || mIsInitialized == EventManagerState.EVENT_DISABLED))
                {
                    YAdLog.i(LOG_TAG, "YEventManager: YEventManager is in either NOT_INITIALIZED or EVENT_DISABLED state!! No shut down required!!!", LogSensitivity.YAHOO_SENSITIVE);
                    result = true;
                }
                else if(mIsInitialized != EventManagerState.NOT_INITIALIZED || initialize(mContext)) 
                {
                    // From EVENT_DISABLED, the configuration is checked again on every event. If
                    // it now enables eventing, the dispatcher is initialized and the state moves
                    // to INITIALIZED below.
                    if(mIsInitialized == EventManagerState.EVENT_DISABLED && !checkIfEventIsEnabled()) 
                    {
                        YAdLog.w(LOG_TAG, "YEventManager: Event System is disabled! Can't send this event.", LogSensitivity.YAHOO_SENSITIVE);
                    }
                    else 
                    {
                        if (mIsInitialized == EventManagerState.EVENT_DISABLED && checkIfEventIsEnabled()) 
                        {
                            // On failure initializeEventDispatcher has already set INVALID and
                            // cleared all lists, so the event is refused.
                            if(!initializeEventDispatcher()){
                                return result;
                            }else{
                                if(mPendingEventsConsolidatibleList == null)
                                    mPendingEventsConsolidatibleList = new ArrayList<YEventData>();

                                if(mPendingEventsNonConsolidatibleList == null)
                                    mPendingEventsNonConsolidatibleList = new ArrayList<YEventData>();

                                mIsInitialized = EventManagerState.INITIALIZED;
                                YAdLog.d(LOG_TAG, "YEventManager: Current State:"+mIsInitialized.toString(), LogSensitivity.YAHOO_SENSITIVE);
                            }
                        }


                        if (isShutdownRequest(eventType, eventData)) 
                        {
                            // Only an INITIALIZED manager can dump and shut down immediately.
                            // During INITIALIZING the request is stored as a flag and honored
                            // after loading finishes, or when configuration is ready.
                            if(mIsInitialized == EventManagerState.INITIALIZED)
                            {
                                YAdLog.v(LOG_TAG, "YEventManager: Request for releasing the event manager...", LogSensitivity.YAHOO_SENSITIVE);
                                dumpEventsAndShutdown(mContext);
                            }
                            else if(mIsInitialized == EventManagerState.INITIALIZING)
                                mIsReleaseRequested = true;

                            result = true;
                        }
                        else if (validateInputEvent(eventType, eventData)) 
                        {
                            // dts is the send time in whole seconds since the epoch. For example,
                            // 1700000000123 ms becomes "1700000000". Note that this writes into
                            // the caller's map.
                            eventData.put("dts", Long.toString(System.currentTimeMillis()/1000));
                            YEventData newEvent = new YEventData(eventType, null, eventData);

                            if(mInitializationPendingEventsConsolidatibleList == null)
                                mInitializationPendingEventsConsolidatibleList = new ArrayList<YEventData>();

                            if(mInitializationPendingEventsNonConsolidatibleList == null)
                                mInitializationPendingEventsNonConsolidatibleList = new ArrayList<YEventData>();

                            // While initializing, events go to the initialization lists.
                            // processLoadedEvents later appends them after the events read from
                            // disk, so older events come first.
                            if(mIsInitialized == EventManagerState.INITIALIZING) 
                            {
                                if(newEvent.getConsolidatibleState().equalsIgnoreCase("Consolidatible"))
                                    result = addEventToTheQueue(newEvent, mInitializationPendingEventsConsolidatibleList);
                                else
                                    result = addEventToTheQueue(newEvent, mInitializationPendingEventsNonConsolidatibleList);
                                
                            }
                            else 
                            {
                                if(newEvent.getConsolidatibleState().equalsIgnoreCase("Consolidatible")){

                                    // The add result is ignored here: once a list holds 30 events
                                    // the new one is dropped, yet sendEvent still returns true.
                                    addEventToTheQueue(newEvent, mPendingEventsConsolidatibleList);
                                    checkAndDispatchEvent("Consolidatible");
                                    
                                }else{
                                    
                                    addEventToTheQueue(newEvent, mPendingEventsNonConsolidatibleList);
                                    checkAndDispatchEvent("Non-Consolidatible");
                                }
                                result = true;
                            }
                        }
                    }
                }               
            }
            else
                YAdLog.w(LOG_TAG, "YEventManager: Either event type or data map is null...", LogSensitivity.YAHOO_SENSITIVE);
        }
        catch(Exception e)
        {
            YAdLog.e(LOG_TAG, "YEventManager: Some problem occured while sending events!!!", LogSensitivity.YAHOO_SENSITIVE, e);
        }
        return result;
    }
    
    /**
     * This is a utility function which adds an event to the list.
     * This function checks for the maximum size being held, and if that's being exceeded, then function returns without adding the event anywhere.
     * 
     * @param newEvent the new event to be added to the event list.
     * @param eventList the relevant events list on which event needs to be added.
     * @return boolean value indicating if the event is added to the queue or not.
     */
    protected synchronized boolean addEventToTheQueue(YEventData newEvent, ArrayList<YEventData> eventList)
    {
        boolean result = false;
        try 
        {
            if(newEvent != null && eventList != null)
            {
                if(eventList.size() < 30) 
                {
                    eventList.add(newEvent);
                    YAdLog.d(LOG_TAG, "YEventManager: Added a valid event to the queue. The size of the queue is "+eventList.size()+"!", LogSensitivity.YAHOO_SENSITIVE);
                    result = true;
                }
                else
                    YAdLog.w(LOG_TAG, "YEventManager: Exceeded the limit on count of events which could be cached!!! Not storing the event!!!", LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        catch(Exception e)
        {
            YAdLog.w(LOG_TAG, "YEventManager: Not able to add event to the queue!!!", LogSensitivity.YAHOO_SENSITIVE, e);
        }
        return result;
    }
    
    /**
     * Check if the dispatch can be triggered and trigger event dispatch accordingly. 
     * This function, based on events available and their type, either tries to dispatch the event immediately or starts a task which would eventually try to dispatch the event.
     * 
     * Events are handled separately as Consolidation types.
     * 
     * - For consolidatible events, 
     *    - If number of events reaches a threshold number, the events are consolidated and sent immediately, 
     *    - else, the events are checked to see if a runnable is already present to handle them. 
     *    - If yes, the new task is ignored. If no, a new runnable is scheduled which would wait for a certain period and then try to consume the, hopefully more, available events.
     *    
     * - Non-consolidatible types of events are dispatched immediately.
     * 
     * This function is a synchronized function, since it works on top of many common shared variables which can get messed up in multithreaded scenario.
     * 
     * @param eventConsolidatibleState the state of the event.
     */
    protected synchronized void checkAndDispatchEvent(String eventConsolidatibleState)
    {
        if(eventConsolidatibleState.equalsIgnoreCase("Consolidatible"))
        {
            // Ten or more consolidatible events are sent at once. Fewer wait for a single delayed
            // trigger, so small batches are still sent after at most the delay.
            if(mPendingEventsConsolidatibleList.size() >= 10)
                dispatchEvent(eventConsolidatibleState);
            else
            {
                if(mDispatchEventThreadPool == null)
                    initializeEventDispatchThreadPool();

                // A non-null future means a trigger is already scheduled. At most one
                // consolidatible trigger is pending at a time, and new events simply join the list
                // it will send.
                if(mFutureTriggerDispatchEvent == null && mDispatchEventThreadPool != null) 
                {
                    try
                    {
                        // 300 seconds, that is five minutes, before DispatchEventRunnable calls
                        // dispatchEvent("Consolidatible").
                        mFutureTriggerDispatchEvent = mDispatchEventThreadPool.schedule(new DispatchEventRunnable(), 300L, TimeUnit.SECONDS);
                        YAdLog.d(LOG_TAG, "YEventManager: Starting the thread which would sleep and then start sending events!", LogSensitivity.YAHOO_SENSITIVE);
                    } 
                    catch (RejectedExecutionException e) 
                    {
                        YAdLog.e(LOG_TAG, "YEventManager: Not able to schedule dispatch trigger thread!!!", LogSensitivity.YAHOO_SENSITIVE, e);
                    }
                    catch (NullPointerException e) 
                    {
                        YAdLog.e(LOG_TAG, "YEventManager: Not able to schedule dispatch trigger thread!!!", LogSensitivity.YAHOO_SENSITIVE, e);
                    }
                    catch (Exception e)
                    {
                        YAdLog.i(LOG_TAG, "YEventManager: Not able to schedule dispatch trigger thread!!!", LogSensitivity.YAHOO_SENSITIVE, e);
                    }
                }
            }
        }
        else
        {
            dispatchEvent(eventConsolidatibleState);
        }
    }

    /**
     * This function does basic validation to check if this event is being received in order to ask YEventManager to shut down.
     *
     * @param eventType Event type to check if this is the shut down event or not.
     * @param eventData  HashMap containing all field keys and values to check if this is the shut down event or not.
     * 
     * @return boolean True if this event is asking to shut down YEventManager, false otherwise. 
     */
    protected boolean isShutdownRequest(String eventType, HashMap<String, String> eventData)
    {
        boolean isShutdownRequest = false;
        if(eventType != null && eventData != null)
        {
            // A release request is type "internal" with usage "rel", both compared ignoring case.
            // Such a request is never validated or queued as an event.
            if(eventType.equalsIgnoreCase("internal") &&
               eventData.get("usage") != null && 
               eventData.get("usage").equalsIgnoreCase("rel"))
            {
                isShutdownRequest = true;
            }
        }
        return isShutdownRequest;
    }
    
    /**
     * This function checks for a couple of different conditions:
     *    - Whether a shutdown has been requested 
     *    - Whether eventing is enabled 
     *    - Whether an acknowledgement from the dispatcher is still pending.
     * Once all the conditions are checked, the list is checked for whether any pending events are available to be dispatched or not,
     * and up to a threshold number of them are passed to the dispatch manager.
     * 
     * @param eventConsolidatibleState Type of events which are to be dispatched (consolidatible or non-consolidatible)
     */
    protected synchronized void dispatchEvent(String eventConsolidatibleState)
    {
        // A release deferred during INITIALIZING is honored here, on the next dispatch. Pending
        // events are written to disk and the manager shuts down instead of sending.
        if(mIsReleaseRequested){
            YAdLog.v(LOG_TAG, "YEventManager: Received a shutdown request. Have to honor it now!", LogSensitivity.YAHOO_SENSITIVE);
            mIsReleaseRequested = false;
            dumpEventsAndShutdown(mContext);
        }else{

            YAdLog.i(LOG_TAG, "YEventManager: Type of events to be dispatched : "+eventConsolidatibleState, LogSensitivity.YAHOO_SENSITIVE);

            if(checkIfEventIsEnabled())
            {
                ArrayList<YEventData> dispatchedEventList = null;
                int dispatch_threshold = 0;
                boolean isAckPending = false;
                if(eventConsolidatibleState.equalsIgnoreCase("Consolidatible"))
                {
                    dispatchedEventList = mPendingEventsConsolidatibleList;
                    isAckPending = mIsAckPendingConsolidatible;
                    dispatch_threshold = 10;
                }
                else
                {
                    dispatchedEventList = mPendingEventsNonConsolidatibleList;
                    isAckPending = mIsAckPendingNonConsolidatible;
                    dispatch_threshold = 1;
                }

                // An empty list cancels the trigger, so no timer keeps running with nothing to
                // send.
                if(dispatchedEventList != null && dispatchedEventList.size() > 0)
                {
                    {
                        YAdLog.v(LOG_TAG, "YEventManager: Number of events pending send : " +dispatchedEventList.size(), LogSensitivity.YAHOO_SENSITIVE);
                        // While an ack for this consolidation state is outstanding, nothing more
                        // is handed over. acknowledgeEvent calls checkAndDispatchEvent again once
                        // the ack arrives.
                        if(!isAckPending)
                        {
                            if(mDispatchManager == null)
                                mDispatchManager = YDispatchManager.getInstance();

                            // Only the first pending event's type is checked. If the dispatch
                            // manager refuses that type, the whole list of this consolidation
                            // state is dropped, not persisted, and any scheduled trigger is
                            // cancelled.
                            if(!mDispatchManager.isEventDispatchable(dispatchedEventList.get(0).getEventType())) 
                            {
                                YAdLog.v(LOG_TAG, "YEventManager: Clearing the events for eventType "+eventConsolidatibleState+", as eventing system is disabled for these kind of events!!!", LogSensitivity.YAHOO_SENSITIVE);
                                dispatchedEventList.clear();                    
                                stopDispatchRunnable(eventConsolidatibleState);
                            }
                            else
                            {
                                int dispatchIndex = 0;
                                try
                                {
                                    ArrayList<YEventData> dispatchThresholdEventsList = new ArrayList<YEventData>();
                                    // Collects up to dispatch_threshold events from the front of
                                    // the list: 10 consolidatible or 1 non-consolidatible. Null
                                    // entries are skipped but still advance the index. Example:
                                    // with 14 pending consolidatible events, the first 10 are
                                    // handed over and all 14 stay in the list until
                                    // acknowledgeEvent removes the 10 that were sent.
                                    while(dispatchThresholdEventsList.size() < dispatch_threshold && dispatchIndex < dispatchedEventList.size())
                                    {
                                        YEventData event = dispatchedEventList.get(dispatchIndex++);
                                        if(event != null)
                                            dispatchThresholdEventsList.add(event);
                                    }

                                    // Clears the scheduled trigger before handing events over, so
                                    // that a later checkAndDispatchEvent can schedule a fresh one.
                                    stopDispatchRunnable(eventConsolidatibleState);

                                    // Events are not removed here. They stay in the pending list
                                    // until acknowledgeEvent removes them from the front, and the
                                    // ack flag blocks any further hand-over of this type
                                    // meanwhile. If the dispatch manager rejects the batch,
                                    // shutdown() clears every pending list without writing it to
                                    // disk.
                                    if(mDispatchManager.sendEvent(dispatchThresholdEventsList))
                                    {
                                        // Marking the acknowledgement as pending.
                                        // Once an acknowledgement is received from the dispatcher,
                                        // this flag would again be set to false.
                                        setAckPendingFlag(eventConsolidatibleState);
                                    }
                                    else
                                    {
                                        // Dispatch manager couldn't receive the events.
                                        // Shutting down the manager by clearing and cleaning up the state of the manager
                                        shutdown();
                                    }
                                }
                                catch(Exception e){
                                    YAdLog.e(LOG_TAG, "YEventManager: Some problem occured while passing events to the dispatcher!", LogSensitivity.YAHOO_SENSITIVE, e);
                                }
                            }
                        }
                        else
                        {
                            YAdLog.v(LOG_TAG, "YEventManager: Event Manager is still waiting for the acknowledgement from dispatcher before sending further events!", LogSensitivity.YAHOO_SENSITIVE);
                        }
                    }
                }else{
                    stopDispatchRunnable(eventConsolidatibleState);
                    YAdLog.v(LOG_TAG, "YEventManager: No more events to send right now!", LogSensitivity.YAHOO_SENSITIVE);
                }
            }else{
                // Eventing switched off in the configuration: shutdown() discards the pending
                // lists without persisting them.
                shutdown();
            }
        }
    }

    // Marks the acknowledgement for the given consolidation type as pending
    protected synchronized void setAckPendingFlag(String eventConsolidation)
    {
        if(eventConsolidation.equalsIgnoreCase("Consolidatible"))
            mIsAckPendingConsolidatible = true;
        else
            mIsAckPendingNonConsolidatible = true;
    }

    // Cancels the scheduled dispatch trigger; only consolidatible events use one
    protected void stopDispatchRunnable(String eventConsolidation)
    {
        if(eventConsolidation.equalsIgnoreCase("Consolidatible") && mFutureTriggerDispatchEvent != null)
        {
            // true interrupts the trigger thread if it is already running.
            mFutureTriggerDispatchEvent.cancel(true);
            mFutureTriggerDispatchEvent = null;
        }
    }

    /**
     * This function is called when the consumer of YEventManager explicitly wants YEventManager to shutdown,
     * or when a pending release request is honored before a dispatch.
     * This function stores available events, clears the lists and requests shut down at this point.
     * After calling this function, if any event is sent to the event manager, it would get re-initialized.
     * 
     * @param currentContext current execution context.
     */
    synchronized protected void dumpEventsAndShutdown(Context currentContext)
    {
        //Dumping the current list contents into the file. These would be re-read once after the manager gets initialized.
        dumpAndClearEvents(mPendingEventsConsolidatibleList, mPendingEventsNonConsolidatibleList);
        shutdown();
    }

    /**
     * This function is called once after the dispatcher is done with trying to deliver the events.
     * Upon confirming that the dispatcher did its job we can safely remove the events from the list.
     * And reset the acknowledgement pending flags to false. 
     */
    public synchronized void acknowledgeEvent(String eventType, int noOfEventsSent)
    {
        // An exact match for "Consolidatible" is needed here. Any other string is treated as
        // non-consolidatible.
        if(eventType.equals("Consolidatible"))
        {
            // An ack with no hand-over pending is logged and the list is left untouched.
            if(mIsAckPendingConsolidatible) {
                removeEventsFromListAndResetAckPendingFlag(mPendingEventsConsolidatibleList, noOfEventsSent);          
                mIsAckPendingConsolidatible = false;
            } else {                   
                YAdLog.e(LOG_TAG, "YEventManager: Dispatcher is violating the protocol set by the event manager!", LogSensitivity.YAHOO_SENSITIVE);
            }
        } else {
            if(mIsAckPendingNonConsolidatible) {
                removeEventsFromListAndResetAckPendingFlag(mPendingEventsNonConsolidatibleList, noOfEventsSent);				
                mIsAckPendingNonConsolidatible = false;
            }else{
                YAdLog.e(LOG_TAG, "YEventManager: Dispatcher is violating the protocol set by the event manager!", LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        // After an ack, the next batch of the same state is checked, so dispatch continues until
        // the list is empty or below threshold.
        checkAndDispatchEvent(eventType);
    }

    /**
     * This function removes the specified number of events from the front of the argument list.
     * @param listFilter list on which removal of events is to be performed.
     * @param noOfEventsToBeRemoved number of events to be removed from the list.
     */
    synchronized protected void removeEventsFromListAndResetAckPendingFlag(ArrayList<YEventData> listFilter, int noOfEventsToBeRemoved)
    {
        if(listFilter != null)
        {
            /* Removing the acknowledged events from the current events list. */
            YAdLog.v(LOG_TAG, "YEventManager: Removing "+noOfEventsToBeRemoved+" events from the pending events queue!!!", LogSensitivity.YAHOO_SENSITIVE);

            // Removes from the front, the same order in which the batch was taken. Zero or a
            // negative count removes nothing. Asking for more than the list holds stops once it is
            // empty.
            while(noOfEventsToBeRemoved > 0)
            {
                try
                {
                    listFilter.remove(0);
                    noOfEventsToBeRemoved--;
                }
                catch (IndexOutOfBoundsException e)
                {
                    YAdLog.w(LOG_TAG, "YEventManager: Not able to remove events!!!", LogSensitivity.YAHOO_SENSITIVE, e);
                    break;
                }
            }
            YAdLog.v(LOG_TAG, "YEventManager: Pending events count: "+listFilter.size(), LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * This function verifies whether the data fields of an event are good.
     * It looks up the event schema for the given event for the fields. If all the fields are there, event is considered to be valid. 
     * If any of the fields are missing, the event is invalid, and hence this function returns false. 
     *
     * @param eventType The event data's event type to be validated
     * @param eventData The event data's event data to be validated
     * 
     * @return boolean True if the event data is valid against the schema, false otherwise.
     */
    protected boolean validateInputEvent(String eventType, HashMap<String, String> eventData)
    {
        boolean isValid = true;

        // An event type without a schema is always rejected.
        SortedSet<String> schemaFields = YEventSchema.getEventSchema(eventType);
        if (schemaFields != null)
        {
            for (Iterator<String> itr = schemaFields.iterator(); itr.hasNext();)
            {
                String fieldName = itr.next();
                // A field mapped to null counts as missing. Checking stops at the first missing
                // field.
                if (eventData.get(fieldName) == null)
                {
                    YAdLog.w(LOG_TAG, "YEventManager: The field "+fieldName+" is missing in the event data!", LogSensitivity.YAHOO_SENSITIVE); 
                    isValid = false;
                    break;
                }
            }

            if (isValid)
                YAdLog.v(LOG_TAG, "YEventManager: The given event is valid!", LogSensitivity.YAHOO_SENSITIVE);
        }
        else
        {
            YAdLog.w(LOG_TAG, "YEventManager: The event type "+eventType+" does not have a pre-defined schema. This event type is not supported currently!", LogSensitivity.YAHOO_SENSITIVE);
            isValid = false;
        }
        return isValid;
    }

    /**
     * This interface represents the callback for notifying YEventManager about the events loaded from the disk.
     */
    public static interface EventLoadedCallback {

        /**
         * This method is called once the events have been loaded from the disk.
         * @param eventData the array list of events which are already loaded from the disk.
         */
        public void onEventLoaded(ArrayList<YEventData> eventData);
    }

    /**
     * The delayed trigger scheduled by checkAndDispatchEvent for consolidatible events.
     */
    protected class DispatchEventRunnable implements Runnable {
        @Override
        public void run() {
            /* Before proceeding with the dispatch logic, checking if the current thread has been interrupted */
            if(!Thread.currentThread().isInterrupted())
                dispatchEvent("Consolidatible");
            else
                YAdLog.i(LOG_TAG, "YEventManager: The event dispatch runnable has been interrupted...Not triggering the dispatch!!!", LogSensitivity.YAHOO_SENSITIVE);
        }
    }
}
