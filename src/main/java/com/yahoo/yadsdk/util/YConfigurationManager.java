package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.yahoo.yadsdk.Constants;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Abstract Class to get/manage the ad SDK configurations.
 * Each ad provider (MAS/RMX) should implement a class that extends from this one and complete the initialization
 * based upon the ad provider.
 */
 public abstract class YConfigurationManager {
    /**
     * Enumeration which defines the various possible states of the Configuration Manager
     */
    public enum configManagerState {
        INVALID, NOT_INITIALIZED, INITIALIZING, INITIALIZED
    }

	/**
	 * Both configuration file names share one value with HYBRID_MRAID_FILE, so changing one of
	 * these changes which stored file the other resolves to only if both are updated together.
	 */
	protected static final String CONFIGURATION_MRAID_FILE = "mraid.js";
	protected static final String CONFIGURATION_HYBRID_MRAID_FILE = "MRAIDHybrid.js";

    public static final String MRAID_FILE = "ymraid.js";
    public static final String HYBRID_MRAID_FILE = "MRAIDHybrid.js";
    public static final String YADSBRIDGE_FILE = "YAdsBridge.js";
    public static final String YADAPI_FILE = "YAdAPI.js";

    /**
     * Refresh interval in milliseconds: 1000 * 60 * 60 * 4 = 14,400,000 ms, which is four hours.
     */
    protected long CONFIGURATION_UPDATE_INTERVAL = 1000 * 60 * 60 * 4;
    
    /**
     * Process-wide singleton; the first getInstance call fixes its concrete type, and later calls
     * ignore any ad space id passed in.
     */
    private static YConfigurationManager mInstance = null;
    
    private final String SHARED_PREFS_FILE = "YAdSdkConfigurations.dat";
    protected final String SHARED_PREFS_PERSISTED_KEY = "isPersisted";
    protected final String SHARED_PREFS_TIME_KEY = "updatedOn";
    
    protected Context mApplicationContext;
    protected YNotificationReceiver mNotificationReceiver;
    protected String mYAppId;
    protected Handler mUiHandler;
    protected Runnable mRefreshTask;
    
    protected boolean mIsWaitingForNetwork;
    protected boolean mIsWaitingForPhoneUnlock;
    
    protected Map<String, ?> mConfiguration;
    
    protected Queue<ConfigurationReadyReceiver> mConfigReadyReceivers;
    protected YAdSDKHTTPHandler mHttpHandler = null;   
  
    /**
     * Volatile so a state written by the fetcher thread is seen by callers on other threads
     * without taking the instance lock.
     */
    protected volatile configManagerState mInitializationState = configManagerState.NOT_INITIALIZED;

    /**
     * Default Constructor.
     */
    protected YConfigurationManager() {}
   
    /**
     * Public interface for receiving notification when the initialization of the manager is complete.
     */
    public interface ConfigurationReadyReceiver {
        void onConfigurationManagerInitialized(boolean success);
    }
    
    /**
     * Returns the existing configuration manager, or creates a default RMX configuration manager
     * if none is available yet.
     * 
     * @return YConfigurationManager instance.
     */
    public static YConfigurationManager getInstance() {
        // Class-level lock so two threads calling getInstance at once cannot each create a manager
        // and overwrite each other.
        synchronized(YConfigurationManager.class) {
            if(mInstance == null) {
                YAdLog.e("yadsdk_log", "No instance of Configuration Manager is available...create default RMX config manager...", Constants.LogSensitivity.WHOLE_WORLD);
                mInstance = new RMXConfigurationManager();
            }
        }
        return mInstance;
    }

    /**
     * Returns an instance of the appropriate configuration manager based on whether an id is passed or not.
     * A non-blank id creates a MAS configuration manager, otherwise a RMX configuration manager is created.
     * 
     * @return YConfigurationManager instance.
     */
    public static YConfigurationManager getInstance(String adSpaceId) {
        synchronized(YConfigurationManager.class) {
            if(mInstance == null) {
                YAdLog.i("yadsdk_log", "No instance of Configuration Manager is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // A null, empty or whitespace-only id selects RMX; any other text selects MAS.
                if(adSpaceId == null || "".equals(adSpaceId.trim()))
                {
                    YAdLog.i("yadsdk_log", "Creating RMX Configuration Manager...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mInstance = new RMXConfigurationManager();
                }
                else
                {
                    YAdLog.i("yadsdk_log", "Creating MAS Configuration Manager...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mInstance = new MASConfigurationManager();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Returns whether the configuration manager is initialized or not.
     *  
     * @return boolean, true if the initialization is successfully completed and false otherwise.
     */
    public boolean isConfigurationManagerInitialized() {
        // The lock is taken on the current enum constant, not on a fixed object, so a writer that
        // swaps the state is not excluded; the volatile read is what gives visibility here.
        synchronized(mInitializationState){
            return (mInitializationState == configManagerState.INITIALIZED);
        }
    }
            
    /**
     * Gets the corresponding configuration value for the specified key. When a wrong key is passed then it returns an empty string. 
     * 
     * @param key String, value used in fetching the configuration.
     * @return String, value of the specified key if the key is valid else an empty string.
     */
    public synchronized String getConfigurationValue(String key) {
    	// Callers get an empty string, never null, both for an unknown key and before any
    	// configuration is loaded.
    	String returnConfig = "";
    	if (mConfiguration != null){
	    	if (mConfiguration.get(key) != null) {
	    		// The map holds values of unknown type, so a stored value that is not a String
	    		// fails here with ClassCastException.
	    		returnConfig = (String) mConfiguration.get(key);
	    	}
	    	else {
	    		YAdLog.w("yadsdk_log", "YConfigurationManager: The key " + key + " is not present!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
	    	}
    	}
    	else {
    			YAdLog.w("yadsdk_log", "YConfigurationManager: No valid instance found! Please recheck your initialization part!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
    	}
        return returnConfig;    	     	
    }
    
    /**
     * Performs the cleanup of all the variables and listeners set with the configuration manager. 
     */
    public synchronized void shutdown() {
        YAdLog.i("yadsdk_log", "YConfigurationManager: Shutting Down...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        
        // The receiver may never have been registered, so unregistering can throw
        // IllegalArgumentException; that case is logged and shutdown carries on.
        if(mNotificationReceiver != null && mApplicationContext != null) {
            try
            {
                mApplicationContext.unregisterReceiver(mNotificationReceiver);
            }
            catch (java.lang.IllegalArgumentException e) {
                YAdLog.w("yadsdk_log", "YConfigurationManager: Notification receiver is not registered...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        
        if(mConfigReadyReceivers != null){
            mConfigReadyReceivers.clear();
            mConfigReadyReceivers = null;
        }
        
        // Pending refresh callbacks are removed before the handler reference is dropped, otherwise
        // a queued refresh could still run after shutdown.
        if(mRefreshTask != null && mUiHandler != null){
            mUiHandler.removeCallbacks(mRefreshTask);
        }
               
        mUiHandler = null;
        mRefreshTask = null;
        mIsWaitingForNetwork = false;
        mIsWaitingForPhoneUnlock = false;
        YAdLog.d("yadsdk_log", "YConfigurationManager: Current state: "+mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);
        mNotificationReceiver = null;
        mApplicationContext = null;
        // The state is reset last, so a later initialize starts again from NOT_INITIALIZED.
        mInitializationState = configManagerState.NOT_INITIALIZED;
    }
    
    /**
     * Returns the shared preferences object holding the persisted configurations.
     * 
     * @return SharedPreferences, object associated with the persisted configurations.
     */
    protected SharedPreferences getPersistedObject() {
        // Needs mApplicationContext; after shutdown it is null and this call throws
        // NullPointerException.
        return mApplicationContext.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);   
    }

    /**
     * Returns whether the configurations are persisted already and are available. 
     * 
     * @return boolean, true if the persisted configurations are present else false.
     */
    protected synchronized boolean isPersistedConfigurationAvailable() {
        SharedPreferences persistedConfig = getPersistedObject();
        // The flag is written only by persistConfigurations after all values, so true means a full
        // write was committed at least once.
        return (persistedConfig != null && persistedConfig.getBoolean(SHARED_PREFS_PERSISTED_KEY, false));
    }
    
    /**
     * Reads the persisted configurations into the current configuration and starts the refresh timer.
     * Subclasses overrides this method in order to define their own way of reading the configurations.
     * 
     */
    protected synchronized void readPersistedConfiguration() {
        SharedPreferences persistedConfigurations = getPersistedObject();
        
        if(persistedConfigurations != null) {
            // getAll returns every stored entry, including the isPersisted flag and the updatedOn
            // timestamp, so these show up as configuration keys.
            this.mConfiguration = persistedConfigurations.getAll();
        }
        
        // Schedule the next configuration update.
        startRefreshTimer(false);
    }

    /**
     * Stores the current configuration map in the shared preferences and starts the refresh timer.
     * Subclasses overrides this method in order to define their own ways of storing the configurations.
     * 
     */
    @SuppressWarnings("unchecked")
    protected synchronized void persistConfigurations(){
        SharedPreferences persistedConfigurations = getPersistedObject();
        
        if(persistedConfigurations == null) {
            YAdLog.w("yadsdk_log", "YConfigurationManager: Something's terribly wrong with persisting the configurations. Can't proceed with that!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            // Write the configuration to the shared preferences.
            SharedPreferences.Editor persistedConfigurationsEditor = persistedConfigurations.edit();

            if (persistedConfigurationsEditor != null) {
                for(String key : mConfiguration.keySet()) {   
                    // Every value is stored as a String; mConfiguration must be non-null here, or
                    // iterating its keys throws NullPointerException.
                    persistedConfigurationsEditor.putString(key, (String)mConfiguration.get(key));
                }
            	
                // The timestamp is written only when the singleton is not an RMX manager.
                if(!(mInstance instanceof RMXConfigurationManager))
                	persistedConfigurationsEditor.putLong(SHARED_PREFS_TIME_KEY, System.currentTimeMillis());
                
                // The persisted flag is set after the values in the same editor, so a single
                // commit writes them together.
                persistedConfigurationsEditor.putBoolean(SHARED_PREFS_PERSISTED_KEY, true);
                persistedConfigurationsEditor.commit();         
            }
            else {
                YAdLog.w("yadsdk_log", "YConfigurationManager: Not able to get Shared Preferences editor...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            } 

            // Start the update timer for this blob we just fetched.
            startRefreshTimer(false);
        }
    }
    
    /**
     * Adds a listener to the queue object. 
     * This listener will get called or notified when the configuration manager initialization is complete and whether it is successful/a fail.
     * 
     */
    protected synchronized void addReceiver(ConfigurationReadyReceiver receiver){
        if(mConfigReadyReceivers == null){
            // Bounded to 10 entries; offer returns false and the receiver is silently dropped once
            // the queue is full.
            mConfigReadyReceivers = new LinkedBlockingQueue<ConfigurationReadyReceiver>(10);
        }
        if(receiver != null){
            mConfigReadyReceivers.offer(receiver);
        }
    }
    
    /**
     * Returns whether the SSL is enabled or not, based on the "enableSSL" setting.
     * 
     * @return boolean true if the SSL is enabled else false.
     */
    public boolean isSSLEnabled() {
        boolean isSSLEnabled = false;
        String isEnabled = YAdSettings.getInstance().getValue("enableSSL");
        YAdLog.d("yadsdk_log", "SSL enabled ["+isEnabled+"]", Constants.LogSensitivity.YAHOO_SENSITIVE);
        
        if(isEnabled != null) {
            // Boolean.valueOf is true only for "true" in any letter case; any other text gives
            // false.
            isSSLEnabled = Boolean.valueOf(isEnabled);
            YAdLog.d("yadsdk_log", "SSL setting in store ["+isSSLEnabled+"]", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }  
        
        YAdLog.d("yadsdk_log", "Returning "+isSSLEnabled, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return isSSLEnabled;
    }
    
    /**
     * Completes the initialization of the configuration manager. Sets up the state of the configuration manager based on whether the 
     * configuration is successfully updated and then notifies the various listeners about the completion of initialization.
     * 
     * @param isSuccess boolean, whether the configuration manager is initialized successfully or not.
     */
    protected void completeInitialization(boolean isSuccess) {
        // An interrupt here means a shutdown is under way, so neither the state nor the listeners
        // are touched.
        boolean isThreadInterrupted = Thread.currentThread().isInterrupted();
        
        // See if we should even bother persisting these configurations. We abandon the process if the receiver is shutting down.
        if(!isThreadInterrupted) {
            // Mark the manager ready for all further requests for configuration.
            // Send an alert to the waiting receiver that we're good to go.
            if(isSuccess) {
                mInitializationState = configManagerState.INITIALIZED;
            } else {
                // A failed refresh never downgrades a manager that already has a working
                // configuration; only a manager without one becomes INVALID.
                if(mInitializationState != configManagerState.INITIALIZED) {
                    mInitializationState = configManagerState.INVALID;
                    YAdLog.d("yadsdk_log", "YConfigurationManager: Not able to get updated configuration!!!", Constants.LogSensitivity.WHOLE_WORLD);
                } else {
                    YAdLog.d("yadsdk_log", "YConfigurationManager: Updated configuration is not available, but since YConfigurationManager is already in INITIALIZED state therefore would use the last updated configuration which is available...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            }
            
            YAdLog.d("yadsdk_log", "YConfigurationManager: Current state: "+mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Receivers are notified on failure too, but the queue is discarded only on success,
            // so after a failure later receivers can be added to the same queue.
            notifyConfigReadyReceivers(isSuccess);
            if(isSuccess && (mConfigReadyReceivers != null)){
                // Clear all receivers from the queue.
                synchronized (mConfigReadyReceivers){
                    mConfigReadyReceivers.clear();
                    mConfigReadyReceivers = null;
                }
            }
        }
        else {
            YAdLog.w("yadsdk_log", "YConfigurationManager: The fetcher thread is interrupted by a shutdown while persisting configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    /**
     * Notifies all the listeners after the configuration manager is initilized completely and whether it is successfully or fails. 
     * 
     * @param isSuccess boolean, whether the configuration manager is initialized successfully or not.
     */
    protected void notifyConfigReadyReceivers(boolean isSuccess){
        if(mConfigReadyReceivers != null){
            synchronized (mConfigReadyReceivers){
                while (true) {
                    // poll removes each receiver, so every receiver is called at most once even if
                    // notification runs again.
                    ConfigurationReadyReceiver receiver = mConfigReadyReceivers.poll();
                    if(receiver == null) {
                        // We've run out of items, and we're done.
                        break;
                    } else {
                        try{
                            receiver.onConfigurationManagerInitialized(isSuccess);
                        }
                        catch(Exception e){ // May be the listener doesn't exist anymore
                            YAdLog.d("yadsdk_log", "YConfigurationManager: The listener doesn't exist anymore!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                        }
                    }
                }
            }
        }
        else {
            YAdLog.d("yadsdk_log", "YConfigurationManager: There's nobody listening to the configuration manager!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so the singleton can never be duplicated by cloning.
        super.clone();
        throw new CloneNotSupportedException();
    }
    
    /**
     * Parses the various configurations from the fetched configuration contents and updates the main configurations of the plugin.
     * 
     * @param fetchedConfig String, content that need to be parsed for updating the plugin configurations.
     * 
     * @return boolean, true if the configuration parsing is successful and the main configurations are updated else false.
     */
    protected boolean parseConfiguration(String fetchedConfig) {
        boolean isParseSuccess = false;
        YSimpleDOMParser domParser = new YSimpleDOMParser();
        domParser.parse(fetchedConfig);
            
        if(domParser.isConfigurationValid()) {
            synchronized (this) {
                // The whole map is replaced only when the parser reports a valid configuration; an
                // invalid fetch leaves the previous map in place.
                this.mConfiguration = domParser.getConfiguration();
            }
            YAdLog.i("yadsdk_log", "YConfigurationManager: Got the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            isParseSuccess = true;
        } else {
            YAdLog.i("yadsdk_log", "YConfigurationManager: Unable to get the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
       
        return isParseSuccess;
    }
    
    /**
     * Fetches the content from the download url built for the given url and stores it in a private file.
     * @param configURL String, url from where the configurations are fetched from
     * @param configFile String, file name for the fetched configurations
     * 
     * @return boolean, true if the fetched configuration is successfully stored in the file else false.
     */
    protected boolean fetchAndStoreFile(String configURL, String configFile) {
        boolean isFetchSuccess = false;
        FileOutputStream out = null;

        // See if we should even perform this, we want to make sure the current thread
        // is not interrupted and we have a network connection.
        if(!Thread.currentThread().isInterrupted()
                && mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
            String fetchURL = getDownloadURL(configURL);
             
            URI url = null;
            try {
                // URI.create throws IllegalArgumentException on a malformed string; url then stays
                // null and is passed on as is.
                url = URI.create(fetchURL);
            }
            catch (IllegalArgumentException iae)
            {
                // Invalid url; the fetch below is given a null URI.
            }

            // Fetch the configuration blob from the URI.
            String fetchedConfig = fetchResponseFromURI(url);
            
            // Null and empty responses count the same, as a failed fetch.
            if (fetchedConfig == null || "".equals(fetchedConfig)) {
                // Our fetch returned nothing.
                boolean isNetworkReady = mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext);
                if(!isNetworkReady) {
                    YAdLog.i("yadsdk_log", "YConfigurationManager: Unable to fetch the "+configURL+" instance right now because of network unavailability. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // The flag is set only when the network is down after the failed fetch, so a
                    // failure with the network up is not retried on reconnect.
                    mIsWaitingForNetwork = true;
                }
                YAdLog.i("yadsdk_log", "YConfigurationManager: Unable to get the "+configURL+" file from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else if (!Thread.currentThread().isInterrupted()) {
                // We downloaded the configuration file.
                try {
                    // Write it out to the persisted storage.
                    out = mApplicationContext.openFileOutput(configFile, Context.MODE_PRIVATE);
                    // Use the default charset found in the Java VM.
                    // This charset can vary on different devices.
                    out.write(fetchedConfig.getBytes());  
                    // Success is set only after a complete write; openFileOutput in private mode
                    // replaces any earlier file of this name.
                    isFetchSuccess = true;
                } catch (FileNotFoundException e) {
                    YAdLog.e("yadsdk_log", "YConfigurationManager: FileNotFoundException while opening the "+configFile+" file!"+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                } catch (IOException e) {
                    YAdLog.e("yadsdk_log", "YConfigurationManager: IOException while opening the "+configFile+" file!"+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                } catch (Exception e) {
                    YAdLog.e("yadsdk_log", "YConfigurationManager: Exception while storing the "+configFile+" file!"+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            YAdLog.e("yadsdk_log", "YConfigurationManager: IOException while closing the "+configFile+" file!"+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                        }
                    }
                }
            } else {
                YAdLog.w("yadsdk_log", "YConfigurationManager: The current thread is interrupted, not storing pulled configs...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } else {
            YAdLog.w("yadsdk_log", "YConfigurationManager: Either the current thread is interrupted or Network is not present, not pulling further configs...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
     
        return isFetchSuccess;
    }
    
    /**
     * Starts the timer after which the configuration is updated.
     * @param isInitialStart boolean, whether this is the initial start of the timer.
     * 
     */
    protected abstract void startRefreshTimer(boolean isInitialStart);
    
    /**
     * Initiates fetching of the configuration with the provided url and intializes the configuration manager
     * states and various listeners.
     * 
     * @param urlToFetchConfig String, Url to fetch the configuration file from.
     * @param context Context, application context.
     * @param callbackListener ConfigurationReadyReceiver, the listener that need to be notified on the completion 
     * of the configuration manager initialization.
     * 
     * @return boolean, true if the initialization is started successfully and false if unable to start. 
     */
    public abstract boolean initialize(String urlToFetchConfig, Context context, ConfigurationReadyReceiver callbackListener);
    
    /**
     * Fetches the response from the url and downloads the content and returns the response.
     * 
     * @param uri URI, Url path to be used for downloading the content. 
     * 
     * @return String, response content from the download.
     */
    protected abstract String fetchResponseFromURI(URI uri);
    
    /**
     * Builds the url which would then be used to fetch the contents from the configuration server.
     * 
     * @param urlToFetchConfig String, Url to fetch the configuration file from
     * 
     * @return String, decorated url which would be used to fetch the configuration
     */
    protected abstract String getDownloadURL(String urlToFetchConfig);
    
}
