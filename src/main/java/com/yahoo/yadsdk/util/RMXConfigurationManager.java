/*
 * Builds the ad SDK's configuration locally instead of downloading it. A synchronized initialize
 * call drives a state machine: it either reuses a persisted copy or runs readStaticConfiguration.
 * That method parses an XML document generated in memory, persists it and, when ads are enabled,
 * stores the MRAID script before completing initialization. Fetching waits while there is no
 * network or the phone is locked, and a notification receiver registered during initialize re-runs
 * the fetch when that condition clears. The state field and the two waiting flags are shared
 * between initialize, the fetch and the receiver callbacks.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class RMXConfigurationManager extends YConfigurationManager {

	/**
	 * Returns false only in the INVALID state and true in the other three, even when the
	 * configuration is not ready yet. The receiver is either called at once with true (already
	 * initialized, or a persisted copy was read) or queued through addReceiver while a fetch is
	 * pending.
	 */
	@Override
	public synchronized boolean initialize(String yAppId, Context context, ConfigurationReadyReceiver callbackReceiver) {
		boolean isInitialized = false;
		// An INVALID manager neither calls nor queues the receiver, so the caller learns of it
		// only from the false return.
		if (mInitializationState == configManagerState.INVALID) {
    		YAdLog.d("yadsdk_log", "RMXConfigurationManager: Currently in an INVALID state. Please check all the parameters " +
					"again before retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
    	} else if (mInitializationState == configManagerState.INITIALIZED) {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Initialized & in ready to use state! Notifying the callbacks...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
            if (callbackReceiver != null) {
            	callbackReceiver.onConfigurationManagerInitialized(true);
            }
            isInitialized = true;
    	} else if (mInitializationState == configManagerState.INITIALIZING) {
            YAdLog.d("yadsdk_log",
					"RMXConfigurationManager: Already started an initialization process. Recording the receiver for notification",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
            if (callbackReceiver != null) {
            	addReceiver(callbackReceiver);
            }
            isInitialized = true;
    	} else if (mInitializationState == configManagerState.NOT_INITIALIZED) {
            YAdLog.d("yadsdk_log",
					"RMXConfigurationManager: Not initialized. Triggering an initialization & recording the" +
					" receiver for notification",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
            // A null yAppId keeps whatever id was set before rather than clearing it.
            if (yAppId != null) {
            	mYAppId = yAppId;
            }
            mApplicationContext = context;
            // The state moves to INITIALIZING before any fetch starts. A later call made while the
            // fetch waits for network or unlock therefore takes the INITIALIZING branch and only
            // queues its receiver, without starting a second fetch.
            mInitializationState = configManagerState.INITIALIZING;
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Current state: " + mInitializationState,
					Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdSettings.getInstance().initialize(mApplicationContext);
            // The receiver is created and registered only while the field is null, so a later pass
            // through this branch reuses it and the four filters are not registered a second time
            // for it.
            if (mNotificationReceiver == null) {
	            mNotificationReceiver = new YNotificationReceiver("YConfigurationManagerReceiver", mApplicationContext, new YNotificationListener() {
	    			// Each callback clears its waiting flag before retrying. A retry that is
	    			// blocked again sets the flag anew and waits for the next event.
	    			@Override public void onPhoneLockStateChanged(boolean isPhoneLocked) {
	    				if (!isPhoneLocked && mIsWaitingForPhoneUnlock) {
	    					mIsWaitingForPhoneUnlock = false;
	    					readStaticConfiguration();
	    				}
	    			}
	
	    			@Override public void onNetworkStateChanged(boolean isNetworkAvailable) {
	    				if (isNetworkAvailable && mIsWaitingForNetwork) {
	    					mIsWaitingForNetwork = false;
	    					readStaticConfiguration();
	    				}
	    			}
	    		});
	            mApplicationContext.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	            mApplicationContext.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
	            mApplicationContext.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
	            mApplicationContext.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            }
            if (isPersistedConfigurationAvailable()) {
            	YAdLog.d("yadsdk_log", "RMXConfigurationManager: A persisted copy exists. Reusing the same...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
                // With a persisted copy the state jumps straight to INITIALIZED and the receiver
                // is called directly. Nothing is parsed and no MRAID file is stored on this path.
                readPersistedConfiguration();
                mInitializationState = configManagerState.INITIALIZED;
                YAdLog.d("yadsdk_log", "RMXConfigurationManager: Current state: " + mInitializationState,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
                if (callbackReceiver != null) {
                	callbackReceiver.onConfigurationManagerInitialized(true);
                }
            } else {
            	YAdLog.d("yadsdk_log", "RMXConfigurationManager: No persisted copy exists. Fetching a new configuration...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
            	// The receiver is queued before the fetch starts, so it is already recorded if
            	// readStaticConfiguration completes initialization within this same call.
            	if (callbackReceiver != null) {
                	addReceiver(callbackReceiver);
                }
                readStaticConfiguration();
            }
            isInitialized = true;
    	}
		return isInitialized;
    }

	/**
	 * Returns true whenever it gets past the network and lock checks without interruption, even if
	 * parsing or the MRAID step failed. Returns false when it only arms a waiting flag or stops on
	 * interruption.
	 */
	protected boolean readStaticConfiguration() {
		boolean started = false;
		// Network is checked before the lock, so with both missing only mIsWaitingForNetwork is
		// set. When the network returns, the retry finds the phone locked and sets
		// mIsWaitingForPhoneUnlock, so finishing takes two events.
		if (!(mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))) {
			YAdLog.i("yadsdk_log",
					"RMXConfigurationManager: Not fetching anything because of no network. Will retry once" +
					" network is back...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsWaitingForNetwork = true;
		} else if (mNotificationReceiver.isPhoneLocked()) {
			YAdLog.i("yadsdk_log",
					"RMXConfigurationManager: Not fetching anything because phone is locked. Will retry once" +
					" phone is unlocked...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsWaitingForPhoneUnlock = true;
		} else {
    		// The configuration text is generated in memory and handed to parseConfiguration as a
    		// string; no request is made here.
    		String configURIString = createConfigurationForRMX();
    		if (parseConfiguration(configURIString)) {
				// Checking if the current thread is interrupted or not (to make sure that the
				// fetching of configurations is stopped upon a YAdSDK shutdown)
				if (Thread.currentThread().isInterrupted()) {
					YAdLog.w("yadsdk_log",
							"RMXConfigurationManager: The fetcher thread is interrupted by a shutdown" +
							" while fetching configurations. Exiting gracefully...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					// Returning before persistConfigurations means an interrupted fetch stores
					// nothing and never calls completeInitialization.
					return started;
				}
				persistConfigurations();
    			// After a successful parse, an INVALID state is moved back to INITIALIZING so the
    			// EnableAds check below is not skipped.
    			if (mInitializationState == configManagerState.INVALID) {
    				mInitializationState = configManagerState.INITIALIZING;
    			}
    		} else {
				YAdLog.e("yadsdk_log",
						"RMXConfigurationManager: Unable to construct the URI for getting configurations!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
    			completeInitialization(false);
    		}
    		// Whether this block runs depends on the state the steps above left. If
    		// completeInitialization(false) leaves it INVALID, no second completion call is made
    		// here.
    		if (mInitializationState != configManagerState.INVALID) {
    			// Only a case-insensitive "true" enables the MRAID step. A missing value or any
    			// other text counts as ads disabled and still completes initialization with true.
    			String isYadsdkEnabledStr = getConfigurationValue("EnableAds");
				if("true".equalsIgnoreCase(isYadsdkEnabledStr)){
    			
	    			YAdLog.i("yadsdk_log",
							"RMXConfigurationManager: The ADs are enabled, let's pull more configs!!!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);

					// When ads are enabled, initialization completes only if the MRAID file is
					// stored. On failure, queued receivers are notified of the failure.
					if (fetchAndStoreFile("mraid.js", "ymraid.js")) {
						completeInitialization(true);
					} else {
						YAdLog.i("yadsdk_log",
								"RMXConfigurationManager: The mraid file couldnot be saved!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
						completeInitialization(false);
					}

					
    			
    			}
    			else{
    			YAdLog.i("yadsdk_log",
						"RMXConfigurationManager: The ADs are disabled, would not pull more configs!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
    			
    			completeInitialization(true);
		}
		}
			// Set whenever this branch is not cut short by interruption, so the return value
			// reports that an attempt ran, not that it succeeded.
			started = true;
		}
		
		return started;
	}
	
	/**
	 * This is a mock function to generate XML with mock parameters.
	 *
	 */
    protected String createConfigurationForRMX() {
    	StringBuilder configuration = new StringBuilder();
    	configuration.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
    	.append("<config>")
    	.append("<global>")
    	.append("<Name>RMXApp</Name>")
    	.append("<YWAAppProjectId>YWA_APP_PROJECT_ID</YWAAppProjectId>")
    	.append("<YWACommonProjectId>YWA_COMMON_PROJECT_ID</YWACommonProjectId>")
    	.append("<EnableAds>true</EnableAds>")
    	.append("<EnableEvents>false</EnableEvents>")
    	.append("<EnableBeapEvents>false</EnableBeapEvents>")
    	.append("<EnableYwaEvents>false</EnableYwaEvents>")
    	.append("<BeapHost>http://beacon.example</BeapHost>")
    	.append("<BeapPlugin>exp</BeapPlugin>")
    	.append("<BeapVersion>1.0.0</BeapVersion>")
    	.append("<BeapSignature>BEAP_SIGNATURE</BeapSignature>")
		.append("<EnableCSCAds>false</EnableCSCAds>")
		.append("<EnableNapmonBeapEvents>false</EnableNapmonBeapEvents>")
		.append("<NapmonBeapHost>http://beacon.example</NapmonBeapHost>")
		.append("<NapmonBeapPlugin>reg_rm</NapmonBeapPlugin>")
		.append("<NapmonBeapVersion>1.0.0</NapmonBeapVersion>")
    	.append("<EnabledPreLoadedViews>false</EnabledPreLoadedViews>")
    	.append("<EnableBeaconEvents>false</EnableBeaconEvents>")
    	.append("</global>")
    	.append("</config>");
		return configuration.toString();
    }

    /**
     * Overridden to do nothing, so this manager schedules no periodic refresh of its
     * configuration.
     */
    @Override
	protected void startRefreshTimer(boolean isFreshRefresh) {
		// Not doing anything here...
	}
    
    @Override
    protected String fetchResponseFromURI(URI configURI) {
		StringBuffer filecontent = new StringBuffer();
    	if (configURI != null) {
			int retries = 0;
			// Runs at most twice: retries becomes 1 after the first read, and only a
			// whitespace-only result allows a second read, after which retries is 2. The buffer is
			// not cleared, so the second read's text follows the blank first one.
			do {
				// Class.getResourceAsStream resolves a string starting with "/" from the classpath
				// root and any other string relative to this class's package.
				InputStream is = getClass().getResourceAsStream(configURI.toString());
				if (is == null) {
					return "";
				}
				// The whole resource is collected before decoding, so chunk boundaries do not
				// affect the content.
				byte[] content = new byte[8192];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					int read;
					while ((read = is.read(content)) >= 0) {
						bytes.write(content, 0, read);
					}
					// The collected bytes are decoded with the platform default charset.
					filecontent.append(new String(bytes.toByteArray()));
				} catch (IOException e1) {
					return "";
				} finally {
					// Closing in finally releases the stream on both the success and IOException
					// paths; an error while closing is ignored.
					try {
						is.close();
					} catch (IOException e) {}
				}
				retries++;
			} while (("".equals(filecontent.toString().trim())) && retries < 2);
    	} else {
    		return null;
    	}
        return filecontent.toString();
    }
    
    /**
     * Returns the URL to hit for downloading MRAID JavaScript file from resources
     *
     * @param mraidFileName	 The name of the MRAID JavaScript file to download
     * @return				 The URL string as per the mraidFileName
     */
    @Override
    protected String getDownloadURL(String mraidFileName) {
        // Returns null for a null name. For "mraid.js" it returns "/js/mraid.js", a classpath-root
        // path of the kind fetchResponseFromURI resolves, not a network URL.
        String downloadURL = null;
        if (mraidFileName == null) {
        } else {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("/js/")
                    .append(mraidFileName);
            downloadURL = urlBuilder.toString();
            YAdLog.i("yadsdk_log", "RMXConfigurationManager: Hitting the url: " + downloadURL,
					Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        return downloadURL;
    }

}
