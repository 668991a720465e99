/*
 * Routes command requests to provider classes and returns their results to a YAdServiceRequestor.
 * Commands map to provider class names registered in the constructor; dispatchRequest creates a
 * fresh provider by reflection, records it under the request id, and runs its doService on a
 * two-thread scheduled pool. A provider calls doneRequest when finished, which removes the request
 * id entry, forwards the status and payload to the requestor, and destroys the provider. The
 * single shared instance is built lazily by getInstance and torn down by shutdown, after which the
 * next getInstance builds a new one.
 */
package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class YAdServiceDispatcher {

    /**
     * Shared instance created under the class lock in getInstance; shutdown resets it to null.
     */
    private static YAdServiceDispatcher instance = null;

    protected ScheduledExecutorService mScheduledExecutor = null;
    protected YAdServiceRequestor mServiceRequestor = null;
    /**
     * Maps a command name to a fully qualified provider class name; lookups are case-sensitive.
     */
    protected Map<String, String> mCommandToClassMap = null;
    /**
     * Maps a request id to the provider handling it, from dispatchRequest until doneRequest
     * removes it; a repeated request id overwrites the earlier provider.
     */
    protected Map<String, YAdServiceProvider> mRequestToServiceProviderObjectMap = null;

    /**
     * Static flag set once getInstance has built the instance and its pool, cleared again by
     * shutdown.
     */
    protected static boolean mIsInitialized = false;

    /**
     * All six commands are registered here, four going to YAdHybridService and two to
     * YMRAIDService; any other command fails the lookup in dispatchRequest.
     */
    protected YAdServiceDispatcher() {
        mCommandToClassMap = new HashMap<String, String>();
        mRequestToServiceProviderObjectMap = new HashMap<String, YAdServiceProvider>();
        registerService("initAd", "com.yahoo.yadsdk.YAdHybridService");
        registerService("getAdTag", "com.yahoo.yadsdk.YAdHybridService");
        registerService("refreshAd", "com.yahoo.yadsdk.YAdHybridService");
        registerService("cleanupSlot", "com.yahoo.yadsdk.YAdHybridService");
        registerService("expand", "com.yahoo.yadsdk.YMRAIDService");
        registerService("open", "com.yahoo.yadsdk.YMRAIDService");
    }

    public static YAdServiceDispatcher getInstance() {
        // Creation and pool setup happen under the class lock, so concurrent first calls build one
        // instance, and the flag is set only after the pool exists.
        synchronized (YAdServiceDispatcher.class) {
            if (instance == null) {
                YAdLog.i("yadsdk_log", "YAdServiceDispatcher: No instance of YAdServiceDispatcher is available...Let's create one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance = new YAdServiceDispatcher();
                YAdLog.i("yadsdk_log", "YAdServiceDispatcher: Creating ThreadPool...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance.initThreadPool();
                YAdLog.i("yadsdk_log", "YAdServiceDispatcher: An instance has been created & initialized...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                mIsInitialized = true;
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    private synchronized void initThreadPool() {
        if (mScheduledExecutor == null) {
            // Two threads, so at most two doService calls run at once and further submissions
            // queue.
            mScheduledExecutor = Executors.newScheduledThreadPool(2, new YAdSDKThreadFactory("YAdServiceDispatcherScheduledThreadPool"));
        }
    }

    protected boolean registerService(String command, String className) {
        if (command == null | command.length() == 0 | className == null | className.length() == 0) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Either the command or classname is not provided for registerService method!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            return false;
        }
        YAdLog.i("yadsdk_log", "YAdServiceDispatcher: registerService called with command: " + command + " className:" + className,
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Registering the same command again replaces its class name.
        synchronized (mCommandToClassMap) {
            mCommandToClassMap.put(command, className);
        }
        return true;
    }

    public void setServiceRequestor(YAdServiceRequestor mServiceRequestor) {
        // The parameter shadows the field, so this check tests the argument and only the
        // this-qualified assignment below touches the field.
        if (mServiceRequestor == null) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: The YAdServiceRequestor is not provided for setServiceRequestor method!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        if (instance == null) {
            getInstance();
        }
        this.mServiceRequestor = mServiceRequestor;
    }

    public boolean dispatchRequest(final Context context, final String command, final String requestId, final Map<String, Object> params) {
        // Invalid input returns false and sends nothing to the requestor.
        if (context == null || command == null || command.length() == 0 || requestId == null || requestId.length() == 0) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Either the context or command or requestId " +
                    "is not provided for dispatchRequest method!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return false;
        }
        YAdLog.i("yadsdk_log", "YAdServiceDispatcher: dispatchRequest called with command: " + command + " requestId:" + requestId,
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Example: getAdTag resolves to com.yahoo.yadsdk.YAdHybridService.
        String className = mCommandToClassMap.get(command);
        if (className == null) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: There is no class registered for command: " + command,
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            // For an unknown command, FAILURE with no payload is sent when a requestor is set.
            if (mServiceRequestor != null) {
                this.mServiceRequestor.sendResponseToCommand(command, requestId, "FAILURE", null);
                return false;
            }
        }
        YAdLog.i("yadsdk_log", "YAdServiceDispatcher: Creating instance for class: " + className, Constants.LogSensitivity.YAHOO_SENSITIVE);

        if (instance == null) {
            getInstance();
        }
        Class<?> classToBeInstantiated = null;
        YAdServiceProvider providerObj = null;
        try {
            // Each registered class must be loadable, have an accessible no-argument constructor
            // and implement YAdServiceProvider; any failure is caught below and returns false
            // without notifying the requestor.
            classToBeInstantiated = Class.forName(className);
            providerObj = (YAdServiceProvider) classToBeInstantiated.newInstance();
            if (mRequestToServiceProviderObjectMap != null) {
                final YAdServiceProvider provider = providerObj;
                synchronized (mRequestToServiceProviderObjectMap) {
                    // The provider is recorded before the task is submitted so that doneRequest,
                    // which a pool thread may call as soon as the task starts, can find it.
                    mRequestToServiceProviderObjectMap.put(requestId, providerObj);
                }
                // Returns true once queued; the actual outcome reaches the requestor later through
                // doneRequest.
                submitService(context, provider, command, requestId, params);
                return true;
            } else {
                YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Not able to get a valid instance of Service Provider Object Map...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                if (mServiceRequestor != null) {
                    this.mServiceRequestor.sendResponseToCommand(command, requestId, "FAILURE", null);
                    return false;
                }
            }
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdServiceDispatcher: an exception occurred: " + className, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            return false;
        }
        return true;
    }

    private void submitService(final Context context, final YAdServiceProvider provider, final String command, final String requestId, final Map<String, Object> params) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (provider != null) {
                    // The boolean from doService is discarded; a provider reports its result only
                    // through doneRequest.
                    provider.doService(context, command, requestId, params);
                }
            }
        };

        YAdLog.i("yadsdk_log", "YAdServiceDispatcher: Submitting a runnable for command: " + command + " request id: " + requestId,
                Constants.LogSensitivity.YAHOO_SENSITIVE);

        try {
            // A failed submission is only logged; dispatchRequest still returns true and the
            // provider stays in the request map.
            mScheduledExecutor.submit(task);
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Not able to submit task to provide service for command: " + command + " request id: " + requestId,
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    // called by the provider...
    public boolean doneRequest(String command, String requestId, String status, Map<String, Object> response) {
        if (command == null | requestId == null | status == null) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Either the command or requestId or status is not provided for doneRequest method!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            return false;
        }

        YAdLog.i("yadsdk_log", "YAdServiceDispatcher: doneRequest called with command: " + command + " requestId: " + requestId +
                " status: " + status + " response: " + response, Constants.LogSensitivity.YAHOO_SENSITIVE);

        try {
            if (mRequestToServiceProviderObjectMap != null) {
                YAdServiceProvider provider;
                synchronized (mRequestToServiceProviderObjectMap) {
                    // Removing under the lock means only the first doneRequest for a request id is
                    // forwarded; a second call finds no provider and returns false.
                    provider = mRequestToServiceProviderObjectMap.remove(requestId);
                }

                if (provider != null) {
                    if (mServiceRequestor != null) {
                        mServiceRequestor.sendResponseToCommand(command, requestId, status, response);
                        // destroy runs only after the send; if no requestor is set, the provider
                        // has already left the map and is not destroyed.
                        provider.destroy();
                        return true;
                    } else {
                        YAdLog.e("yadsdk_log", "YAdServiceDispatcher: The service requestor for request id: " + requestId +
                                " is not present! Not able to post the response!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }
                } else {
                    YAdLog.e("yadsdk_log", "YAdServiceDispatcher: The service provider for request id: " + requestId +
                            " is not present in doneRequest method!!! Not able to post the response!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                YAdLog.e("yadsdk_log", "YAdServiceDispatcher: There is no service provider object present! " +
                        "Not able to post the response!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } catch (Exception ee) {
            YAdLog.e("yadsdk_log", "YAdServiceDispatcher: Some problem occured while sending response! " +
                    "Not able to post the response!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, ee);
        }
        // False covers every case in which nothing reached the requestor.
        return false;
    }

    public synchronized void shutdown() {
        try {
            if (mScheduledExecutor != null) {
                YAdLog.i("yadsdk_log", "YAdServiceDispatcher: Shutting down YAdServiceDispatcher thread-pool!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // shutdownNow interrupts running tasks and drops queued ones, so those pending
                // requests get no response.
                mScheduledExecutor.shutdownNow();
            }
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "Some problem occured while shutting down the YAdServiceDispatcher!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        if (mCommandToClassMap != null) mCommandToClassMap.clear();
        if (mRequestToServiceProviderObjectMap != null) mRequestToServiceProviderObjectMap.clear();
        mServiceRequestor = null;
        mScheduledExecutor = null;
        mIsInitialized = false;
        // Clearing the static instance lets the next getInstance build a new dispatcher with a
        // fresh pool and re-registered commands.
        instance = null;
    }
}
