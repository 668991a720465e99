package com.yahoo.yadsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;
import com.yahoo.yadsdk.view.YMRAIDWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class YAdService
{
   // This is the instance for YAdService which is used during interaction with service.
   private static YAdService instance = null;

   // This is the scheduled executor service used for the expiry check and for scheduling ad fetch tasks.
   protected ScheduledExecutorService mScheduledExecutor = null;

   // Current application context.
   protected Context mApplicationContext = null;

   // This will be used for receiving all the network change & phone lock state change notifications.
   protected YNotificationReceiver mNotificationReceiver = null;

   // This value will be used for making a note of the phone lock state.
   protected volatile boolean mIsPhoneLocked = false;

   // This will be used for storing the parameters corresponding to pending requests to get the ad.
   protected Queue<YAdStore.AdPrimaryKey> mPendingAdCalls = null;

   // This is the AdFetcher object that will be used for fetching ads.
   protected YAdFetcher mAdFetcher = null;

   // An reference to the AdStore in running process.
   protected YAdStore mAdStore = null;

   // Configuration manager for getting & setting configuration values.
   protected YConfigurationManager mConfigurationManager = null;

   // This will have the total count of ads which have been pre-loaded
   // till now.
   protected volatile int mPreLoadedAdCount = 0;

   private Object adStoreLock = new Object();

   /**
    * Constructor for YAdService class.
    */
   protected YAdService()
   {
      mPendingAdCalls = new LinkedList<YAdStore.AdPrimaryKey>();
   }

   /**
    * Static method for getting an instance of YAdService. If instance is null, will
    * create one along with initializing thread-pool & instance for configuration manager.
    * 
    * @return an instance of YAdService.
    */
   public static YAdService getInstance()
   {
      // Class-level lock makes creation happen once. The pool and the configuration manager are
      // set up before the instance is published to other threads through the return.
      synchronized (YAdService.class)
      {
         if (instance == null)
         {
            YAdLog.i("yadsdk_log", "YAdService: No instance of YAdService is available...Let's create one...", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            // shutdown() sets instance back to null. The next getInstance call then builds a fresh
            // service with a new thread pool.
            instance = new YAdService();

            YAdLog.i("yadsdk_log", "YAdService: Creating ThreadPool...", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            instance.scheduleExpiryTask();
            instance.initializeConfigurationManager();
            YAdLog.i("yadsdk_log", "YAdService: An instance has been created & initialized...", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
         }
      }
      return instance;
   }

   /**
    * This method will create & schedule a thread which will be scheduled to run every 10 min
    * It will expire all the ads in the pools which are cached but beyond their duration timestamp.
    */
   private synchronized void scheduleExpiryTask()
   {
      // Three threads are shared by the expiry task, getAd, release, low water mark checks and
      // delayed fetches. A slow task can delay the others.
      mScheduledExecutor = Executors.newScheduledThreadPool(3, new YAdSDKThreadFactory("YAdServiceScheduledThreadPool"));
      try
      {
         mScheduledExecutor.scheduleAtFixedRate(new Runnable()
         {
            @Override
            public void run()
            {
               // Expiry is skipped while the screen is locked. Expired ads are still filtered
               // later in _getAd through isAdExpired.
               if (!mIsPhoneLocked)
               {
                  if (mAdStore == null)
                  {
                     mAdStore = YAdStore.getInstance();
                  }
                  mAdStore.expireAd();
               }
            }
         }, 600L, 600L, 
            TimeUnit.SECONDS);         
      }
      catch (RejectedExecutionException rejEx)
      {
         YAdLog.e("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE, rejEx);      
      }
      catch (NullPointerException npe)
      {
         YAdLog.e("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE, npe);      
      }
      catch (Exception ex)
      {
         YAdLog.i("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!",
            Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
      }
   }

   /**
    * This method creates an instance of YConfigurationManager if it is null
    */
   private void initializeConfigurationManager()
   {
      if (mConfigurationManager == null)
      {
         mConfigurationManager = YConfigurationManager.getInstance();
      }
   }

   /**
    * This is a private method to register the given context for network & phone lock states change notifications.
    * If a notification receiver already exists or the passed context is null, nothing is done.
    * 
    * @param context
    *           - The Context with which the notification receiver is registered.
    */
   private void registerNotificationReceiver(Context context)
   {
      if (mNotificationReceiver == null && context != null)
      {
         YNotificationListener notifier = new YNotificationListener()
         {
            // Network state change listener
            @Override
            public void onNetworkStateChanged(boolean isNetworkAvailable)
            {
               if (isNetworkAvailable)
               {
                  honorPendingAdRequests();
               }
            }

            // Phone lock state change listener
            @Override
            public void onPhoneLockStateChanged(boolean isPhoneLocked)
            {
               // mIsPhoneLocked is volatile because it is written on the receiver's thread and
               // read on pool threads.
               if (isPhoneLocked)
               {
                  // Note down the notification if the phone is locked.
                  mIsPhoneLocked = true;
               }
               else
               {
                  // If the phone is unlocked, honor pending requests.
                  mIsPhoneLocked = false;
                  // Unlocking retries the requests that were queued while the phone was locked.
                  honorPendingAdRequests();
               }
            }
         };
         mNotificationReceiver = new YNotificationReceiver("YAdServiceNotifier", context, notifier);
         YAdLog.i("yadsdk_log", "YAdService: Registering for network and phone lock state changes...", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);

         // The receiver is registered once for each action. Connectivity drives
         // honorPendingAdRequests. SCREEN_OFF, SCREEN_ON and USER_PRESENT drive the lock state
         // reported to onPhoneLockStateChanged.
         context.registerReceiver(mNotificationReceiver, new IntentFilter(
            "android.net.conn.CONNECTIVITY_CHANGE"));
         context.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
         context.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
         context.registerReceiver(mNotificationReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
      }
   }   

   /**
    * This is the initialization method. It registers an ad container for the given parameters. If an ad is
    * already present in the Ad pools, the ad is handed out via getAd (if the handler requires one) or the
    * handler is notified. Otherwise the handler is queued for later notification. Finally a low water mark
    * check is initiated.
    * 
    * @param adCallParameters
    *           - This will be the set of parameters needed for making the call to YAdSDKServer.
    * @param context
    *           - The application Context.
    * @param handler
    *           - YAdReadyCallback handler which needs to be notified when the SDK is initialized/any error has
    *           occurred.
    */
   public void initializeAdContainer(HashMap<String, String> adCallParameters, Context context,
      YAdReadyCallback handler)
   {
      if (adCallParameters == null)
      {
         YAdLog.w("yadsdk_log", "YAdService: The Ad view must have been released. "
            + "Received a null set of Ad call parameters", Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
      else if (handler == null)
      {
         YAdLog.w("yadsdk_log", "YAdService: Passed handler is NULL...", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
      else
      {
         // Only the first non-null context is kept. Later calls never replace it, so this context
         // is used for the receiver and for view construction for the life of the service.
         if (mApplicationContext == null && context != null)
         {
            mApplicationContext = context;
         }
         if (mNotificationReceiver == null)
         {
            registerNotificationReceiver(mApplicationContext);
         }
         if (mAdStore == null)
         {
            mAdStore = YAdStore.getInstance();
         }
         synchronized (adStoreLock)
         {
            // Every mutation of the store for these parameters happens under adStoreLock.
            // Registration, getAd, release and adReadyHandler must not interleave on the same
            // entry.
            if (mAdStore.createOrGetAdStoreEntry(adCallParameters) != null)
            {
               mAdStore.incrementAdContainerCount(adCallParameters);

               // When the pool already has an ad, a handler that needs one gets it asynchronously
               // through getAd. Any other handler is told that an ad is ready right away. When the
               // pool is empty, the handler is queued until adReadyHandler or a pre-load
               // completes.
               if (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0 || mAdStore.getNonCSCAdPoolQueueSize(adCallParameters) > 0)
               {
                  YAdLog.i("yadsdk_log", "YAdService: Using an existing Ad from "
                     + "AdPool & initiating low water mark check...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                  if (handler.isAdRequired())
                  {
                     getAd(adCallParameters, handler, context);
                     YAdLog.i("yadsdk_log", "YAdService: Dont give onAdReady()", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                  }
                  else
                  {
                     handler.onAdReady(true, null);
                  }
               }
               else
               {
                  YAdLog.i("yadsdk_log", "YAdService: Initialize YAdService triggered. "
                     + "Queueing the callback to YAdView...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                  mAdStore.enqueueAdReadyHandler(adCallParameters, handler);
               }

               // The check runs with tryToQueue true, so a request made while offline or locked is
               // kept in mPendingAdCalls and retried on reconnect or unlock.
               initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
            }
            else
            {
               YAdLog.e("yadsdk_log", "YAdService: Unable to create an Ad store entry for "
                  + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
               handler.onAdReady(false, null);
            }
         }
      }
   }

   /**
    * This method asynchronously checks whether there's a cached Ad present in the NonCSC Ad pool. If yes, then
    * it dequeues it from the NonCSC pool & returns it via the call-back handler. If not, check whether there's a
    * valid Ad present in CSC Ad pool. If yes, then it dequeues it from CSC pool & returns it via the call-back
    * handler. If no valid Ad is present, it queues the handler and initiates a low water mark check.
    * 
    * @param adCallParameters
    *           - This will be the set of parameters needed for making the call to YAdSDKServer.
    * @param handler
    *           - YAdReadyCallback handler which needs to be notified when the SDK is initialized/any error has
    *           occurred.
    * @param context
    *           - The application Context.
    */
   public void getAd(final HashMap<String, String> adCallParameters, final YAdReadyCallback handler,
      final Context context)
   {
      Runnable getAdTask = new Runnable()
      {
         @Override
         public void run()
         {
            _getAd(adCallParameters, handler, context);
         }
      };
      // Runs _getAd on the scheduled pool, so the handler is called back on a pool thread, not on
      // the caller's thread. If the pool has been shut down, execute throws
      // RejectedExecutionException to the caller.
      mScheduledExecutor.execute(getAdTask);
   }

   /**
    * Internal method for _getAd. This contains the actual logic for retrieving Ad from pools/request for retrieving
    * the new Ad.
    * 
    * @param adCallParameters
    *           - This will be the set of parameters needed for making the call to YAdSDKServer.
    * @param handler
    *           - YAdReadyCallback handler which needs to be notified when the SDK is initialized/any error has
    *           occurred.
    * @param context
    *           - The application Context.
    */
   protected synchronized void _getAd(HashMap<String, String> adCallParameters, YAdReadyCallback handler,
      Context context)
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();
      }
      synchronized (adStoreLock)
      {
         if (mAdStore.getAdStoreEntry(adCallParameters) == null)
         {
            YAdLog.v("yadsdk_log", "YAdService: The Ad Store entry for parameters " 
               + adCallParameters.toString() + " doesn't exists!!! Need to create one!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            // This re-enters initializeAdContainer while holding adStoreLock and this object's
            // monitor. Both locks are reentrant, so the same thread can take them again without
            // blocking.
            initializeAdContainer(adCallParameters, context, handler);
         }
         else
         {
            YAd ad = null;
            boolean isPreLoadingStarted = false;

            try
            {
               // Check for valid Ad in the Non-CSC Ad pool first. If it is not empty,
               // dequeue an Ad from it.
               if (mAdStore.getNonCSCAdPoolQueueSize(adCallParameters) > 0)
               {
                  YAdLog.v("yadsdk_log", "YAdService: Found a valid non-csc Ad!", 
                     Constants.LogSensitivity.YAHOO_SENSITIVE);
                  ad = mAdStore.dequeueNonCSCAd(adCallParameters);
               }
               else
               {
                  // If Non-CSC ad pool is empty, dequeue Ad from CSC Ad pool.
                  YAd cscAd = null;
                  // The CSC pool is walked from its head. Expired ads are dequeued and dropped,
                  // and the loop stops at the first ad that is still valid. If the head is still
                  // pre-loading and not expired, the loop stops with no ad so the handler waits
                  // for the pre-load to finish.
                  while (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0)
                  {
                     cscAd = mAdStore.getCSCAdPool(adCallParameters).peek();
                     if (cscAd != null && cscAd.mIsPreLoadingInProgress && !mAdStore.isAdExpired(cscAd))
                     {
                        ad = null;
                        break;
                     }

                     // If the head ad needs a pre-loaded view, the handler is parked in the store
                     // and the method returns early. The handler is later answered through
                     // handlePreLoadedView, which calls getAd again once the view exists. The
                     // early return also skips the low water mark check at the end, because
                     // handlePreLoadedView runs that check itself.
                     if (handler != null && isPreLoadingRequired(adCallParameters, cscAd, mAdStore))
                     {
                        mAdStore.enqueueAdReadyHandler(adCallParameters, handler);
                        isPreLoadingStarted = true;
                        preLoadView(cscAd, adCallParameters, null, mAdStore, false);
                        return;
                     }         

                     ad = mAdStore.dequeueCSCAd(adCallParameters);
                     if (ad != null)
                     {
                        // A dequeued ad that still holds a view was counted in mPreLoadedAdCount.
                        // The count and the flags must be released here so that the cap of 2 in
                        // isPreLoadingRequired does not leak.
                        if (ad.mPreLoadedView != null)
                        {
                           // It means that either pre-loading has happened but is now expired/or consumed!!!
                           decrementAndResetPreLoadedAdViewCountAndFlags(ad, adCallParameters, mAdStore);
                        }

                        // Check if the fetched ad is still valid. if not, then
                        // continue fetching next ad from CSC ad pool.
                        if (!mAdStore.isAdExpired(ad))
                        {
                           // Let's check if pre-loading has been initiated or not!!!
                           if (ad.mIsPreLoadingInProgress)
                           {
                              YAdLog.v("yadsdk_log", 
                                 "YAdService: Pre-loading is already in progress!", 
                                 Constants.LogSensitivity.YAHOO_SENSITIVE);
                              ad = null;
                           }
                           break;
                        }
                        else
                        {
                           YAdLog.v("yadsdk_log", "YAdService: Found an expired csc Ad!", 
                              Constants.LogSensitivity.YAHOO_SENSITIVE);
                           ad = null;
                        }
                     }
                  }
                  // A valid ad was taken from the CSC ad pool; pre-load the next one if required.
                  if (ad != null)
                  {
                     try
                     {
                        YAdLog.v("yadsdk_log", "YAdService: Found a valid csc Ad!", 
                           Constants.LogSensitivity.YAHOO_SENSITIVE);

                        // After handing out the head ad, the next CSC ad is peeked and pre-loaded
                        // so that a view is ready for the next request.
                        cscAd = mAdStore.getCSCAdPool(adCallParameters).peek();
                        if ((cscAd != null) && (isPreLoadingRequired(adCallParameters, cscAd, mAdStore)))
                        {
                           isPreLoadingStarted = true;
                           preLoadView(cscAd, adCallParameters, null, mAdStore, false);
                        }
                     }
                     catch (Exception ex)
                     {
                        YAdLog.e("yadsdk_log", "YAdService: Some problem occured while getting an ad!", 
                           Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                     }
                  }
               }
            }
            catch (Exception ex)
            {
               YAdLog.e("yadsdk_log", "YAdService: Some problem occured while getting an ad!", 
                  Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
               ad = null;
            }

            // A null ad covers an empty pool, an all-expired pool, a head that is still
            // pre-loading and any exception. In each of these cases the handler is queued rather
            // than failed.
            if (ad != null)
            {
               // Positively notify the handler that an ad is available and the same can be used.
               handler.onAdReady(true, ad);
            }
            else
            {
               // Since ad couldn't be retrieved from both the queues, enqueue the handler
               // for notification purposes later on.
               YAdLog.i("yadsdk_log", "YAdService: No valid Ad found in both Ad "
                  + "pools. Storing the handler for later notification...", 
                  Constants.LogSensitivity.YAHOO_SENSITIVE);
               mAdStore.enqueueAdReadyHandler(adCallParameters, handler);
            }

            // When a pre-load was started, its completion path runs the low water mark check.
            // Skipping it here avoids submitting the check twice.
            if (!isPreLoadingStarted)
            {
               initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
            }
         }   
      }
   }

   protected void destroyPreLoadedViewForYAd(YAd mAd)
   {
      if (mAd != null)
      {
         // Destroy the pre-loaded view if its not null and a web-view.
         if ((mAd.mPreLoadedView != null) && (mAd.mPreLoadedView instanceof WebView))
         {
            ((WebView)mAd.mPreLoadedView).destroy();
            YAdLog.i("yadsdk_log", "YAdService: Destroyed the pre-loaded ad view!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
         }
         else
         {
            YAdLog.i("yadsdk_log", "YAdService: Either the pre-loaded view is null or not a "
               + "webview! Hence can't be destroyed!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
         }
         mAd.mPreLoadedView = null;
      }
   }

   protected synchronized void decrementAndResetPreLoadedAdViewCountAndFlags(YAd mAd, HashMap<String, String> adCallParameters, YAdStore adStore)
   {
      // The count never goes below 0, even when this is called for an ad that was never counted,
      // for example from the failure callbacks.
      if (mPreLoadedAdCount > 0)
      {
         mPreLoadedAdCount--;
         YAdLog.i("yadsdk_log", "YAdService: Decremented the pre-loaded ad count to : "
            + mPreLoadedAdCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
      }

      if (mAd != null)
      {
         mAd.mIsPreLoadingInProgress = false;
         YAdLog.i("yadsdk_log", "YAdService: Reset the YAd pre-loading started flag!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
      if ((adStore != null) && (adCallParameters != null))
      {
         // Clearing the per-parameters flag lets the next CSC ad for these parameters be
         // pre-loaded.
         adStore.setPreLoadedAdPresentFlag(adCallParameters, false);
      }
   }   

   protected void destroyPreLoadedAdViews(YAd mAd, HashMap<String, String> adCallParameters, YAdStore adStore)
   {
      if (mAd != null)
      {
         // Reset the pre-loading state and destroy the pre-loaded view.
         decrementAndResetPreLoadedAdViewCountAndFlags(mAd, adCallParameters, adStore);
         // The counters are reset before the view is destroyed. destroyPreLoadedViewForYAd then
         // nulls mPreLoadedView either way.
         destroyPreLoadedViewForYAd(mAd);   
      }
   }


   /**
    * This method dequeues the passed handler for given param key. It then decrements the ad container count.
    * If no ad container is left with this param key, then further fetching of ads is stopped for it & pre-loaded
    * views of existing ads are destroyed. This API also check if current task is last one using SDK or not. If
    * that is the case, it will start an independent thread, which after around 15 seconds, will call shutdown API
    * for all thread-pools which will be used by Yahoo SDK.
    * 
    * @param adCallParameters
    *           - This will be the set of parameters needed for making the call to YAdSDKServer.
    * @param handler
    *           - YAdReadyCallback handler which needs to be notified when the SDK is initialized/any error has
    *           occurred.
    */
   public void releaseAdContainer(final HashMap<String, String> adCallParameters, final YAdReadyCallback handler)
   {
      Runnable releaseAdContainerTask = new Runnable()
      {
         @Override
         public void run()
         {
            _releaseAdContainer(adCallParameters, handler);
         }
      };
      // Release is queued on the same pool as getAd, so a release runs after the getAd tasks
      // queued before it.
      mScheduledExecutor.execute(releaseAdContainerTask);
   }

   /** The internal method for releasing an ad container.
    * 
    * @param adCallParameters
    *           - This will be the set of parameters needed for making the call to YAdSDKServer.
    * @param handler
    *           - YAdReadyCallback handler which needs to be notified when the SDK is initialized/any error has
    *           occurred.    
    */
   protected void _releaseAdContainer(HashMap<String, String> adCallParameters, YAdReadyCallback handler)
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();
      }

      synchronized (adStoreLock)
      {
         mAdStore.dequeueAdReadyHandler(adCallParameters, handler);
         // When the last container for these parameters goes away, the pending flag and the
         // failure count are cleared and every pre-loaded CSC view is destroyed. The ads stay
         // pooled but lose their views.
         if (mAdStore.decrementAdContainerCount(adCallParameters) == 0)
         {
            mAdStore.setPendingAdRequestFlag(adCallParameters, false);
            // Reset ad fetch failure count
            mAdStore.resetAdFetchFailureCount(adCallParameters);
            if (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0)
            {
               for (YAd ad : mAdStore.getCSCAdPool(adCallParameters))
               {
                  // Destroy all pre-loaded ad views as well!!!
                  destroyPreLoadedAdViews(ad, adCallParameters, mAdStore);
               }
            }
         }

         synchronized (mPendingAdCalls)
         {
            Iterator<YAdStore.AdPrimaryKey> iteratorOnPendingAdCallsList = mPendingAdCalls.iterator();
            while (iteratorOnPendingAdCallsList.hasNext())
            {
               YAdStore.AdPrimaryKey key = iteratorOnPendingAdCallsList.next();
               // A new AdPrimaryKey is built on every iteration and compared by equals. Only the
               // first matching pending entry is removed, so a duplicate entry for the same
               // parameters stays in the queue.
               if (key.equals(YAdStore.getInstance().new AdPrimaryKey(adCallParameters)))
               {
                  YAdLog.d("yadsdk_log", "YAdService: Removing the pending Ad call request as well!", 
                     Constants.LogSensitivity.YAHOO_SENSITIVE);
                  iteratorOnPendingAdCallsList.remove();
                  break;
               }
            }
         }

         // Once we have decremented the counter of registered ad views, let's see if no ad container is registered.
         // If so, this means that YAd SDK is no longer used. We call shutdown in an asynchronous manner since it takes
         // a while before all the containers are released.
         if (!mAdStore.isAnyAdContainerCurrentlyRegistered())
         {
            Thread shutDownThreadPoolsThread = new Thread(new ShutDownThreadPools());
            shutDownThreadPoolsThread.setName("ThreadPoolsShutDownThread");
            YAdLog.i("yadsdk_log", "YAdService: Started an independent thread to shut down "
               + "thread-pools after 15 seconds!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            shutDownThreadPoolsThread.start();
         }
      }
   }

   /**
    * This method is used to shut down all the thread pools being used by the SDK. This is called with an
    * specific amount of time of delay so that if services are using multiple YAdViwes in different activities,
    * developer won't have to face any issue.
    */
   protected void shutDownEveryThing()
   {
      // Once we have decremented the counter of registered ad views, let's see if no ad container is registered.
      // If so, this means that YAd SDK is no longer used. We call shutdown
      if (!mAdStore.isAnyAdContainerCurrentlyRegistered())
      {
         if (mAdFetcher == null)
         {
            mAdFetcher = YAdFetcher.getInstance();
         }
         YAdLog.i("yadsdk_log", "YAdService: Shutting down YAdFetcher thread-pool!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
         mAdFetcher.shutdown();

         YAdLog.i("yadsdk_log", 
            "YAdService: Sending internal event to YEventManager in order to shut it down!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
         // Sends the internal event that shuts the event manager down, as the log line above
         // states.
         MiscUtils.sendEventBasedOnType(mApplicationContext, "internal", null, null);

         shutdown();
      }
      else
      {
         YAdLog.i("yadsdk_log", "YAdService: Looks like some ad containers have been "
            + "registered||| Not shutting down SDK components!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
   }

   /**
    * This method cancels all the scheduled tasks and shuts down the thread pool. This also nullifies
    * the instance object.
    */
   protected void shutdown()
   {
      try
      {
         if (mScheduledExecutor != null)
         {
            YAdLog.i("yadsdk_log", "YAdService: Shutting down YAdService thread-pool!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            // shutdownNow interrupts running tasks, including this shutdown thread's callers if
            // they are on the pool. Any execute or schedule after this point throws
            // RejectedExecutionException.
            mScheduledExecutor.shutdownNow();
         }
         
         // Finally unregister the service for network change notification
         if (mApplicationContext != null && mNotificationReceiver != null)
         {
            YAdLog.i("yadsdk_log", "YAdService: Unregistering the notification receiver!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            mApplicationContext.unregisterReceiver(mNotificationReceiver);
         }
         mNotificationReceiver = null;
      }
      catch (Exception npe)
      {
         YAdLog.e("yadsdk_log", "YAdService: Some problem occured while shutting down the YAdService!!!", 
            Constants.LogSensitivity.YAHOO_SENSITIVE, npe);
      }
      // Clearing the singleton makes the next getInstance build a new pool and receiver.
      // References already held to this object still point at the dead executor.
      instance = null;
   }


   /**
    * This method is used to find whether ads are enabled or not.
    * This is based on the configured value stored in YConfigurationManager.
    * 
    * @return true if ads are enabled, otherwise false.
    */
   protected boolean checkIfAdsAreEnabled()
   {
      initializeConfigurationManager();
      // A missing EnableAds value makes equalsIgnoreCase throw NullPointerException. Only the
      // exact text "true", in any case, enables ads.
      if (mConfigurationManager != null
         && mConfigurationManager.getConfigurationValue("EnableAds")
            .equalsIgnoreCase("true"))
      {
         return true;
      }
      return false;
   }      

   /**
    * This method is used to find whether CSC ads are enabled or not.
    * This is based on the configured value stored in YConfigurationManager.
    * 
    * @return true if CSC ads are enabled, otherwise false.
    */
   protected boolean checkIfCSCAdsAreEnabled()
   {
      initializeConfigurationManager();
      if (mConfigurationManager != null
         && mConfigurationManager.getConfigurationValue("EnableCSCAds")
            .equalsIgnoreCase("true"))
      {
         return true;
      }
      return false;
   }   

   /**
    * This method is used to find whether pre-lading of ads are enabled or not.
    * This is based on the configured value stored in YConfigurationManager.
    * 
    * @return true if pre-loading of ads are enabled, otherwise false.
    */
   protected boolean checkIfPreLoadingOfAdsAreEnabled()
   {
      initializeConfigurationManager();
      if (mConfigurationManager != null
         && mConfigurationManager.getConfigurationValue("EnabledPreLoadedViews")
            .equalsIgnoreCase("true"))
      {
         return true;
      }
      return false;
   }   

   /**
    * This method is used to find whether for the current YAd, we still need to pre-load it or not.
    * Pre-loading is required only for CSC ads, when CSC ads and pre-loading are enabled, fewer than two ads
    * are pre-loaded, the ad container asks for pre-loaded ads, and neither this ad nor any other ad for the
    * parameters is pre-loaded or being pre-loaded.
    * 
    * @param adCallParameters
    *           - This will be the list of parameters corresponding to the current ad container.
    * @param currentYAd
    *           - The current YAd which is under check.
    * @param adStore
    *           - The AdStore object
    * @return true if pre-loading is required, false otherwise.
    */
   protected boolean isPreLoadingRequired(HashMap<String, String> adCallParameters, YAd currentYAd, YAdStore adStore)
   {
      if (currentYAd == null || adCallParameters == null || adStore == null)
      {
         return false;
      }

      // If the currentYAd object is not CSC or CSC ads are disabled or pre-loading of CSC ads disabled, then simply return
      if (checkIfCSCAdsAreEnabled() == false || checkIfPreLoadingOfAdsAreEnabled() == false || 
         mPreLoadedAdCount >= 2 || currentYAd.mCscBeaconURL == null ||
         currentYAd.mActualAdType == null)
      {
         return false;
      }

      // If the ad container doesn't ask for pre-loaded ads, then we return false.
      if (!adCallParameters.get("PreLoaded").equalsIgnoreCase("true"))
      {
         return false;
      }

      // Only one pre-loaded ad is allowed for each set of parameters, and an ad that already has a
      // view or is still loading is never pre-loaded again.
      if (!currentYAd.mIsPreLoadingInProgress && !adStore.isPreLoadedAdPresent(adCallParameters) && 
         currentYAd.mPreLoadedView == null)
      {
         return true;
      }
      return false;
   }

   /**
    * Once the Ad is ready in YAdService, this will be called. 
    * If the ad is valid, it dequeues the handler set for the ad and calls the handler. If there were no handler
    * waiting for notification, the ad will be enqueued in the AdPool for later use.
    * If that's not the case and ad is a invalid, then if its transient error, we re-try fetching the ad. Else
    * we notify the handler waiting for Ad that no ads are available for current call parameters.
    * 
    * @param adCallParameters
    *           - This will be the list of parameters corresponding to the current ad container.
    * @param yAd
    *           - The YAd object returned.
    */
   public synchronized void adReadyHandler(HashMap<String, String> adCallParameters, YAd yAd)
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();
      }
      synchronized (adStoreLock)
      {
         // A null or "invalid" type is treated as a failed fetch. In that branch yAd is cast to
         // YInvalidAd, so it must be one.
         if (yAd.mActualAdType != null && !yAd.mActualAdType.equalsIgnoreCase("invalid"))
         {   
            // Reset ad fetch failure count
            mAdStore.resetAdFetchFailureCount(adCallParameters);

            YAdReadyCallback adReadyCallback = mAdStore.dequeueAdReadyHandler(adCallParameters);

            // Before sending this to UI, let's kick of ad view pre-construction.
            // This will essentially send back the ad to the UI as well.
            if (isPreLoadingRequired(adCallParameters, yAd, mAdStore))
            {
               mAdStore.setPendingAdRequestFlag(adCallParameters, false);
               preLoadView(yAd, adCallParameters, adReadyCallback, mAdStore, true);
               return;
            }

            if (adReadyCallback != null && adReadyCallback.isAdRequired())
            {   
               YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for an Ad. Posting the same...", 
                  Constants.LogSensitivity.YAHOO_SENSITIVE);
               adReadyCallback.onAdReady(true, yAd);
            }
            else
            {
               if (adReadyCallback != null)
               {
                  YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for the "
                     + "notification. Calling the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                  adReadyCallback.onAdReady(true, null);
               }
               // Ads with a CSC beacon URL go to the CSC pool and all others go to the non-CSC
               // pool. _getAd serves the non-CSC pool first.
               if (yAd.mCscBeaconURL != null)
               {
                  mAdStore.enqueueCSCAd(adCallParameters, yAd);   
               }
               else
               {
                  mAdStore.enqueueNonCSCAd(adCallParameters, yAd);
               }
            }
         }
         // Else if its an invalid ad type, notify the handler based on the value of transient error
         // received inside YInvalidAd object.
         else
         {
            // Increment the failure count and let's see if its time to give up!!!
            mAdStore.incrementAdFetchFailureCount(adCallParameters);
            // Gives up on the third consecutive failure (count > 2), or at once on a non-transient
            // error. Transient errors fall through and retry, and the delay grows as the count
            // rises; see checkForLowWaterMarkAndRequestAd.
            if (mAdStore.getAdFetchFailureCount(adCallParameters) > 2
               || !((YInvalidAd)yAd).mIsTransientError)
            {
               YAdReadyCallback handler = mAdStore.dequeueAdReadyHandler(adCallParameters);
               if (handler != null)
               {
                  YAdLog.e("yadsdk_log", "YAdService: Notifying the waiting handler that "
                     + "there's no Ad possible for this request...", 
                     Constants.LogSensitivity.YAHOO_SENSITIVE);
                  // Notify the handler as well that there's no ad available for current call parameters.
                  handler.onAdReady(false, null); 
               }
               mAdStore.resetAdFetchFailureCount(adCallParameters);
               // Set ad-request pending to false after giving up. 
               mAdStore.setPendingAdRequestFlag(adCallParameters, false);
               return;
            }
            else
            {
               YAdLog.i("yadsdk_log", "YAdService: A transient error occurred while "
                  + "fetching the Ad. Incrementing the failure count & retrying...", 
                  Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
         }
         YAdLog.i("yadsdk_log", "YAdService: Setting pending request flag to false for " 
            + adCallParameters.toString() + " AD Format:" + yAd.mFormat, 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
         // The flag is cleared before the check, because fetchAd refuses to fetch while a request
         // is pending.
         mAdStore.setPendingAdRequestFlag(adCallParameters, false);
         // Check state of ad pool & request for a new ad if needed.
         initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, false);
      }
   }

   /**
    * This method kicks off the pre-construction of the view for the given YAd. If no handler is passed and a
    * pre-loaded view is already present for the current ad call parameters, it returns immediately; otherwise
    * it marks in the store that a pre-loaded view is present and increments the pre-loaded ad count.
    * If pre-loading of the YAd is not yet started, the view is constructed on the main thread and the result
    * is handled via handlePreLoadedView.
    * If the network is not available or the phone is locked, it will not kick of any pre-construction of view.
    * Instead, it notifies the handler with success set to false and yad object as null.
    * 
    * @param yAd - The YAd object for which pre-construction of view needs to be kicked in.
    * @param adCallParameters - The ad call parameters for the ad key
    * @param handler - The handler as returned from store. This can be null.
    * @param adStore - The ad store object
    * @param deliverAd - Whether the pre-loaded ad should be delivered to the handler or enqueued in the store.
    */
   protected synchronized void preLoadView(YAd yAd, final HashMap<String, String> adCallParameters, 
      final YAdReadyCallback handler, final YAdStore adStore, final boolean deliverAd)
   {
      // The null branch only logs or re-queues the handler and then falls through. With a null yAd
      // or adStore, the code below throws NullPointerException.
      if ((yAd == null) || (adCallParameters == null) || (adStore == null))
      {
         if ((handler != null) && (adStore != null))
         {
            YAdLog.d("yadsdk_log", "YAdService: Pre-loading can not be done since the "
               + "YAd object or adCallParameters passed as NULL!!! Returning the handler with YAd object", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
            adStore.enqueueAdReadyHandler(adCallParameters, handler);
         }
         else
         {
            YAdLog.d("yadsdk_log", "YAdService: Pre-loading can not be done since the "
               + "YAd object, adCallParameters and handler passed as NULL!!!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE);
         }
      }

      // A null handler means a speculative pre-load. The per-parameters flag and the global count
      // are claimed here, before loading starts, so that a concurrent check sees them. The handler
      // path, from adReadyHandler, claims neither.
      if (handler == null)
      {
         // Check if pre-loaded ad is already present for current parameters or not. If so, then simply return here.
         if (adStore.isPreLoadedAdPresent(adCallParameters))
         {
            YAdLog.d("yadsdk_log", "YAdService: View is already Pre-constructed for Parameters: "
               + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;   
         }
         else
         {
            // Set flag in YAdStore to notify that pre-loaded ad is present
            adStore.setPreLoadedAdPresentFlag(adCallParameters, true);
            // Increment pre-loaded ad count
            mPreLoadedAdCount++;
            YAdLog.v("yadsdk_log", "YAdService: Incremented the pre-loaded ad count:"
               + mPreLoadedAdCount, Constants.LogSensitivity.YAHOO_SENSITIVE);         
         }
      }

      // Guards against starting a second construction for an ad that is already loading or already
      // loaded.
      if (!yAd.mIsPreLoadingInProgress && yAd.mPreLoadedView == null)
      {
         yAd.mIsPreLoadingInProgress = true;

         // The view is built on the main looper because WebView-based views must be created on the
         // UI thread.
         Handler mainHandler = new Handler(Looper.getMainLooper());

         YAdView.YAdViewReadyCallback viewReadyCallback = new YAdView.YAdViewReadyCallback()
         {
            @Override
            public void onViewReady(View view, YAd yad)
            {
               // onViewReady reacts only to failure. A successful view is handled in
               // onViewFinishedLoading.
               if (view == null)
               {
                  // We couldn't pre-load the view for current ad call parameters. Decrement the pre-loaded ad count.
                  decrementAndResetPreLoadedAdViewCountAndFlags(yad, adCallParameters, adStore);
                  handlePreLoadedView(handler, yad, adCallParameters, deliverAd);
               }
            }

            @Override
            public void onViewFinishedLoading(View loadedView, YAd yad)
            {
               if (loadedView != null)
               {
                  // Only MRAID and interstitial web views are kept as pre-loaded views. Any other
                  // non-null view gets no handling: the in-progress flag stays set and no handler
                  // is called.
                  if ((loadedView instanceof YMRAIDWebView) || (loadedView instanceof YInterstitialWebView))
                  {
                     yad.mPreLoadedView = (View)loadedView;
                     yad.mIsPreLoadingInProgress = false;
                     handlePreLoadedView(handler, yad, adCallParameters, deliverAd);
                  }
               }
               else
               {
                  // We couldn't pre-load the view for current ad call parameters. Decrement the pre-loaded ad count.
                  decrementAndResetPreLoadedAdViewCountAndFlags(yad, adCallParameters, adStore);
                  handlePreLoadedView(handler, yad, adCallParameters, deliverAd);
               }
            }
         };

         // Only if the network is connected & the phone is not locked, proceed to asynchronously pre-construct
         // the view.
         if (mainHandler != null && mNotificationReceiver != null && 
            mNotificationReceiver.isNetworkConnectionAvailable() && !mNotificationReceiver.isPhoneLocked())
         {
            mainHandler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  try
                  {
                     YAdLog.d("yadsdk_log", 
                        "YAdService: Pre-constructing Ad view for Parameters: "
                        + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                     if (yAd != null)
                     {
                        yAd.constructView(mApplicationContext, null, viewReadyCallback, true);
                     }
                  }
                  catch (Exception e)
                  {
                     YAdLog.e("yadsdk_log", 
                        "YAdService: Some problem occured while Pre-constructing Ad view for Parameters: "
                        + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);   
                  }
               }
            });
         }
         else
         {  
            // Offline or locked: the waiting handler is failed at once and the claimed count and
            // flags are released. The store's handler is used when none was passed.
            if ((handler == null) && (adStore != null))
            {
               // No handler was passed; notify the one waiting in the store, if any.
               YAdReadyCallback adReadyHandler = adStore.dequeueAdReadyHandler(adCallParameters);
               if (adReadyHandler != null)
               {
                  adReadyHandler.onAdReady(false, null);
               }
            }
            else
            {  
               handler.onAdReady(false, null);
            }
            YAdLog.d("yadsdk_log", 
               "YAdService: Not Pre-constructing Ad view due to network failure for Parameters: "
               + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

            // Since this didn't go well, let's mark pre-loaded ad present flag as well as YAd's pre-loading to false.
            decrementAndResetPreLoadedAdViewCountAndFlags(yAd, adCallParameters, adStore);
         }
      }
      else
      {
         YAdLog.d("yadsdk_log", "YAdService: View is already Pre-constructed for Parameters: "
            + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
   }

   protected void handlePreLoadedView(YAdReadyCallback handler, final YAd yad, HashMap<String, String> adCallParameters, boolean deliverAd)
   {
      if (handler == null)
      {
         // A speculative pre-load was started with no handler, so the handler that _getAd parked
         // in the store is taken now.
         handler = mAdStore.dequeueAdReadyHandler(adCallParameters);
      }

      if (handler != null && handler.isAdRequired())
      {   
         YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for an Ad. Posting the same...", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
         if (deliverAd)
         {
            handler.onAdReady(true, yad);
         }
         else
         {
            // deliverAd is false for pre-loads started from _getAd. The ad is still in the CSC
            // pool, so the handler goes back through getAd to dequeue it.
            getAd(adCallParameters, handler, mApplicationContext);
         }
      }
      else
      {
         if (handler != null)
         {
            handler.onAdReady(true, null);
         }
         if (deliverAd)
         {
            // With deliverAd true and no handler that needs the ad, the freshly loaded ad is
            // pooled. With deliverAd false it is already in the pool.
            mAdStore.enqueueCSCAd(adCallParameters, yad);
         }
      }
      YAdLog.i("yadsdk_log", "YAdService: Setting pending request flag to false for " 
         + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
      initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, false);
   }


   /**
    * This is called to initiate a check whether ad fetching is needed or not. If the network connection is
    * available and the phone is not locked, an ad fetching request will be submitted.
    * Otherwise, if provided boolean flag is true, the parameters will be added to pending ad calls. When either
    * network connection becomes available or phone gets unlocked, the pending calls will be submitted to check
    * for low water mark & if required, request for an ad.
    * 
    * @param adCallParameters
    *           - The YAd SDK call parameters
    * @param tryToQueue
    *           - The flag used for identifying whether the parameters can be queued to pending calls or not.
    * 
    * @return true if an ad fetch request was submitted, false otherwise.
    */
   public boolean initiateCheckForLowWaterMarkAndRequestAd(final HashMap<String, String> adCallParameters,
      boolean tryToQueue)
   {
      boolean success = true;

      if (mNotificationReceiver == null)
      {
         registerNotificationReceiver(mApplicationContext);
      }

      // If no network connectivity available, let's add the ad call parameters to pending list.
      if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable() &&
         !mIsPhoneLocked)
      {
         submitAdFetchRequest(adCallParameters);
      }
      else
      {
         // The state is checked again under the queue lock so that a request is not queued just
         // after honorPendingAdRequests has drained the queue.
         synchronized (mPendingAdCalls)
         {
            // Let's check again if we can send things
            if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable() &&
               !mIsPhoneLocked)
            {
               submitAdFetchRequest(adCallParameters);
            }
            else
            {
               if (tryToQueue)
               {
                  YAdLog.i("yadsdk_log", "YAdService: Added "
                     + adCallParameters.toString() + " to the pending ad calls...",
                     Constants.LogSensitivity.YAHOO_SENSITIVE);
                  mPendingAdCalls.add(YAdStore.getInstance().new AdPrimaryKey(adCallParameters));
               }
               // false means no fetch was submitted. honorPendingAdRequests uses it to stop
               // draining.
               success = false;
            }
         }
      }
      return success;
   }

   /**
    * This method submits a task that checks for low water mark & requests for ads.
    * If an ad fetch request is currently pending for the passed parameters, it simply returns.
    * Else, it submits a runnable for the check to the scheduled thread-pool.
    * 
    * @param adCallParameters
    *           - This will be used for calling checkForLowWaterMarkAndRequestAd method in the worker thread.
    */
   protected void submitAdFetchRequest(final HashMap<String, String> adCallParameters)
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();   
      }

      // This pending check is a fast path only. fetchAd checks again and sets the flag, so a
      // duplicate task that slips past this check does not fetch twice.
      if (!mAdStore.isAdRequestPending(adCallParameters))
      {   
         Runnable checkForLowWatermarkAndRequestAdTask = new Runnable()
         {
            @Override
            public void run()
            {
               checkForLowWaterMarkAndRequestAd(adCallParameters);
            }
         };
         YAdLog.v("yadsdk_log", "YAdService: Submitting a runnable for low water mark check for "
            + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
         try
         {
            mScheduledExecutor.submit(checkForLowWatermarkAndRequestAdTask);
         }
         catch (Exception e)
         {
            YAdLog.i("yadsdk_log", 
               "YAdService: Not able to submit task to check for low water mark and "
               + "request ad for " + adCallParameters.toString(), 
               Constants.LogSensitivity.YAHOO_SENSITIVE, e);
         }
      }
      else
      {
         YAdLog.i("yadsdk_log", "YAdService: An Ad fetch is already underway for "
            + adCallParameters.toString() + ". Ignoring this request...", 
            Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
   }

   protected void honorPendingAdRequests()
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();
      }
      // Lock order here is adStoreLock first, then mPendingAdCalls. _releaseAdContainer takes them
      // in the same order, which avoids deadlock between the two.
      synchronized (adStoreLock)
      { 
         synchronized (mPendingAdCalls)
         {
            Iterator<YAdStore.AdPrimaryKey> iteratorOnPendingAdCallsList = mPendingAdCalls.iterator();

            while (iteratorOnPendingAdCallsList.hasNext())
            {
               YAdStore.AdPrimaryKey key = iteratorOnPendingAdCallsList.next();
               // tryToQueue is false, so a failure leaves the key in place instead of adding it
               // again. Draining stops at the first failure, because every later key would fail
               // for the same offline or locked reason.
               boolean adFetchSuccess = initiateCheckForLowWaterMarkAndRequestAd(key.params, false);

               if (adFetchSuccess)
               {
                  iteratorOnPendingAdCallsList.remove();
               }
               else
               {
                  break;
               }
            }
         }
      }
   }

   /**
    * This method schedules a task that fetches an ad if the Ad pool for passed parameters is at low water mark,
    * there's no pending ad request and ads are enabled. The initial delay of the task is based on the failure
    * count.
    * 
    * @param adCallParameters
    *           - This will the the list of parameters corresponding to the current ad container.
    */
   protected void checkForLowWaterMarkAndRequestAd(final HashMap<String, String> adCallParameters)
   {
      if (mAdStore == null)
      {
         mAdStore = YAdStore.getInstance();
      }

      int failureCount;
      synchronized (adStoreLock)
      {
         failureCount = mAdStore.getAdFetchFailureCount(adCallParameters);
         YAdLog.i("yadsdk_log", "YAdService: Failure count for " + adCallParameters.toString()
            + " : " + failureCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
      try
      {
         // Backoff is linear: 0 seconds after no failures, then 3 seconds after one and 6 seconds
         // after two, before giving up.
         mScheduledExecutor.schedule(new Runnable()
         {
            @Override
            public void run()
            {
               // This synchronizes on the store object, not on adStoreLock, so it does not exclude
               // the code guarded by adStoreLock.
               synchronized (mAdStore)
               {
                  fetchAd(adCallParameters);                  
               }
            }
         }, failureCount * 3, TimeUnit.SECONDS);
      }
      catch (Exception e)
      {
         YAdLog.i("yadsdk_log",
            "YAdService: Not able to schedule ad fetch thread for " + adCallParameters.toString(),
            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
      }
   }   

   protected void fetchAd(HashMap<String, String> adCallParameters)
   {
      if (mAdStore.isAtLowWaterMarkOnAdStore(adCallParameters) && !mAdStore.isAdRequestPending(adCallParameters)
         && checkIfAdsAreEnabled())
      {   
         // The pending flag is set before the fetch starts. adReadyHandler clears it when the
         // result arrives, and until then further fetches for these parameters are blocked.
         mAdStore.setPendingAdRequestFlag(adCallParameters, true);

         if (mAdFetcher == null)
         {
            mAdFetcher = YAdFetcher.getInstance();
         }
         mAdFetcher.fetchAd(adCallParameters, mApplicationContext);

         YAdLog.i("yadsdk_log", "YAdService: Initiated a request to fetch Ad for "
            + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);            
      }
      else
      {
         YAdLog.i("yadsdk_log", "YAdService: Not initiating a request to fetch Ad for "
            + adCallParameters.toString() + " due to either it is not at low water mark, or "
            + "an ad request is pending, or ads are disabled!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
      }
   }


   /**
    * This is a Runnable implementation which will help the main YAdService to carry out the shutDown process
    * asynchronously.
    */
   public class ShutDownThreadPools implements Runnable
   {
      /**
       * The default constructor.
       */
      public ShutDownThreadPools()
      {

      }

      /**
       * Waits 15 seconds, then shuts down the SDK components if no ad container is registered.
       */
      @Override
      public void run()
      {
         try
         {
            TimeUnit.SECONDS.sleep(15L);
         }
         catch (InterruptedException e)
         {
            YAdLog.d("yadsdk_log", "YAdService: The sleeping thread for shutting down "
               + "thread-pools have been interrupted!", 
               Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            // Restores the interrupt status. Shutdown still goes ahead early, guarded by the
            // registry re-check.
            Thread.currentThread().interrupt();
         }

         // Once we have decremented the counter of registered ad views, let's see if no ad container is registered.
         // If so, this means that YAd SDK is no longer used. 
         shutDownEveryThing();
      }
   }
}
