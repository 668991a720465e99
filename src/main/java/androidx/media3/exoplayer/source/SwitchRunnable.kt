/*
 * Wraps one delayed call and its four arguments in a Runnable, so the call can be given to a
 * handler or executor and run later. run() chooses the target by caseId. Most cases cast receiver
 * and the three arguments to one static method's parameter types and pass them on, so a value of
 * the wrong type for the id fails only when run() executes, not when the object is built. Case 15
 * predicts an app event from a view hierarchy and records the result. Case 16 finds a transport
 * backend, decorates an event and stores it, then reports the outcome to a callback.
 */
package androidx.media3.exoplayer.source

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView

import backendimpl.TransportBackendImpl

import callback.TransportScheduleCallback

import com.amazon.aps.shared.util.APSNetworkManager
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.adview.a
import com.applovin.impl.b1
import com.applovin.impl.f
import com.applovin.impl.h2
import com.applovin.impl.l2
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.mediation.d
import com.applovin.impl.sdk.c
import com.applovin.impl.sdk.j
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.tlXeGD
import com.applovin.impl.y1
import com.applovin.impl.z1
import com.applovin.sdk.AppLovinAd
import com.appodeal.ads.AdNetworkInitializationListener
import com.appodeal.ads.C
import com.appodeal.ads.Z
import com.appodeal.ads.m1
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.o
import com.appodeal.ads.u
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.impl.u2
import com.facebook.internal.qUagNP
import com.facebook.qYJL44
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.C7
import com.inmobi.media.Mc
import com.inmobi.media.N4
import com.inmobi.media.Nc
import com.inmobi.media.f6
import com.inmobi.media.h
import com.inmobi.media.m6
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.ironsource.adapters.bidmachine.banner.BidMachineBannerAdapter
import com.ironsource.adapters.inmobi.InMobiAdapter
import com.ironsource.adapters.inmobi.InMobiInitListener
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.adapters.mintegral.MintegralAdapter
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.BannerSmashListener
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler

import crashshield.CrashGuard

import eventprocessing.PredictedEventProcessor

import io.bidmachine.banner.BannerView

import java.io.File
import java.util.Locale

import ml.ModelManager
import ml.ModelTask

import org.json.JSONObject

import persistence.EventStore

import runtime.TransportContext
import runtime.TransportContextImpl
import runtime.TransportEvent

import scheduling.DefaultScheduler

import suggestedevents.FeatureExtractor
import suggestedevents.PredictionHistoryManager
import suggestedevents.ViewOnClickListener

/**
 * Runs one of several deferred calls, chosen by [caseId], with the four captured arguments.
 */
class SwitchRunnable(val receiver: Any?, val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, val caseId: Int) : Runnable {
    /**
     * All input comes from the four constructor values and caseId, and any return value of the
     * called method is thrown away.
     */
    override fun run() {
        // Most branches cast to nullable types (as X?), so a null argument gets through the cast
        // and reaches the callee. A non-null value of the wrong type throws ClassCastException out
        // of run().
        when (caseId) {
            // Case 0 passes receiver and the three arguments in their stored order, the plain
            // pattern most other cases follow.
            0 -> MediaSourceEventListener.EventDispatcher.vIGRrv(
                receiver as MediaSourceEventListener.EventDispatcher?,
                firstArg as MediaSourceEventListener?,
                secondArg as MediaSource.MediaPeriodId?,
                thirdArg as MediaLoadData?
            )
            1 -> APSNetworkManager.lCayrm(
                receiver as APSNetworkManager?,
                firstArg as String?,
                secondArg as String?,
                thirdArg as String?
            )
            2 -> b1.lCayrm(
                receiver as b1?,
                firstArg as a?,
                secondArg as Activity?,
                thirdArg as String?
            )
            3 -> f.lCayrm(
                receiver as f?,
                firstArg as f.b?,
                secondArg as String?,
                thirdArg as String?
            )
            // Case 4 changes the order: secondArg becomes the Context, thirdArg the observer and
            // firstArg the final ViewGroup, so whoever builds this case must put the ViewGroup in
            // firstArg.
            4 -> h2.lCayrm(
                receiver as h2?,
                secondArg as Context?,
                thirdArg as AppLovinFullscreenAdViewObserver?,
                firstArg as ViewGroup?
            )
            // Here the receiver slot holds a listener, not an instance of l2, and is passed as the
            // first parameter.
            5 -> l2.e8XGr8(
                receiver as AppLovinAdViewEventListener?,
                firstArg as AppLovinAd?,
                secondArg as AppLovinAdView?,
                thirdArg as AppLovinAdViewDisplayErrorCode?
            )
            6 -> MaxFullscreenAdImpl.xPcMOf(
                receiver as MaxFullscreenAdImpl?,
                firstArg as Activity?,
                secondArg as Context?,
                thirdArg as d.b?
            )
            7 -> MaxFullscreenAdImpl.lCayrm(
                receiver as MaxFullscreenAdImpl?,
                firstArg as String?,
                secondArg as String?,
                thirdArg as Activity?
            )
            8 -> c.lCayrm(
                receiver as c?,
                firstArg as File?,
                secondArg as c.c_2?,
                thirdArg as c.a?
            )
            // The receiver is cast to j and passed to a static method of ImageViewUtils together
            // with the string, view and Uri.
            9 -> ImageViewUtils.JmF07k(
                receiver as j?,
                firstArg as String?,
                secondArg as ImageView?,
                thirdArg as Uri?
            )
            10 -> z1.vIGRrv(
                receiver as z1?,
                firstArg as String?,
                secondArg as y1?,
                thirdArg as JSONObject?
            )
            11 -> Z.a(
                receiver as Z?,
                firstArg as u?,
                secondArg as o?,
                thirdArg as LoadingError?
            )
            12 -> m1.a(
                receiver as ContextProvider?,
                firstArg as u?,
                secondArg as C?,
                thirdArg as AdNetworkInitializationListener?
            )
            // Case 13 puts the Ad in receiver and the c object in firstArg, the opposite of the
            // receiver-first pattern.
            13 -> com.chartboost.sdk.impl.c.a(
                receiver as Ad?,
                firstArg as com.chartboost.sdk.impl.c?,
                secondArg as String?,
                thirdArg as String?
            )
            14 -> u2.a(
                receiver as u2?,
                firstArg as String?,
                secondArg as String?,
                thirdArg as StartCallback?
            )
            15 -> {

                // These casts are non-null and sit outside both try blocks and the CrashGuard
                // check, so a null or mistyped argument throws straight out of run().
                val e_data = receiver as JSONObject
                val viewHierarchy = firstArg as String
                val crop = secondArg as ViewOnClickListener
                val predID = thirdArg as String

                // If CrashGuard marks ViewOnClickListener as crashing, the whole prediction is
                // skipped and nothing is recorded.
                if (!CrashGuard.isObjectCrashing(ViewOnClickListener::class.java)) {
                    // The inner catch takes every Exception. The outer catch gets only other
                    // Throwables, such as Errors, and passes them to CrashGuard.
                    try {
                        try {
                            val baseAppId = qUagNP.h6VUme(qYJL44.lCayrm())
                            // A null app id throws IllegalStateException here, and the inner catch
                            // swallows it, so no prediction is made.
                            checkNotNull(baseAppId)
                            // The id is lowercased with the default locale before it is used for
                            // feature extraction.
                            val appID = baseAppId.lowercase(Locale.getDefault())
                            // A null result from getDenseFeatures ends the case without a call to
                            // the model or any change to the history.
                            val floats = FeatureExtractor.getDenseFeatures(appID, e_data)
                            val buttonFeatures = FeatureExtractor.getTextFeature(viewHierarchy, crop.activityName, appID)

                            if (floats != null) {
                                // The model gets a batch with one row, the dense features plus the
                                // text features, and only the first label of the result is read.
                                val set = ModelManager.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(floats), arrayOf(buttonFeatures))
                                if (set != null) {
                                    val target = set[0]
                                    PredictionHistoryManager.addPrediction(predID, target)
                                    // Every label goes into the history, but "other" is not
                                    // processed further. If set[0] is "other", the history gets
                                    // (predID, "other") and nothing else happens.
                                    if(target!="other"){
                                        PredictedEventProcessor.processPredictedResult(target,viewHierarchy,floats)
                                    }
                                }
                            }
                        }catch (ex:Exception){
                            // a failed prediction is ignored
                        }
                    } catch (t: Throwable) {
                        CrashGuard.handleThrowable(ViewOnClickListener::class.java, t)
                    }
                }
            }

            16 -> {
                // The scheduler and callback casts run before the try, so a bad value there throws
                // from run() and the callback is never called.
                val transportRuntime = receiver as DefaultScheduler
                val transportContext = firstArg as TransportContext?
                val callback = secondArg as TransportScheduleCallback
                val encoded = thirdArg as TransportEvent?
                val logger2 = DefaultScheduler.LOGGER
                try {
                    // This cast is inside the try, so a context of another type reaches the
                    // callback as the caught exception.
                    val context = transportContext as TransportContextImpl
                    val backend = transportRuntime.backendRegistry.get(context.backendName)
                    // An unknown backend name means nothing is stored. For backendName "x" the
                    // warning and the IllegalArgumentException both read "Transport backend 'x' is
                    // not registered".
                    if (backend == null) {
                        val format2 = String.format(
                            "Transport backend '%s' is not registered",
                            context.backendName
                        )
                        logger2.warning(format2)
                        callback.onSchedule(IllegalArgumentException(format2))
                    } else {
                        // The event is decorated by the backend before it is stored, so what is
                        // saved is the decorated event.
                        val decorated = (backend as TransportBackendImpl).decorate(encoded)
                        val guard = transportRuntime.guard
                        // The critical section is built from the scheduler, the original context,
                        // the constant 3 and the decorated event.
                        val criticalSection = tlXeGD(
                            transportRuntime,
                            transportContext,
                            3,
                            decorated
                        )
                        // stores the decorated event while holding the guard
                        (guard as EventStore).runCriticalSection(criticalSection)
                        // Success is reported only after runCriticalSection returns. An exception
                        // from it goes to the catch, which reports that exception to the callback.
                        callback.onSchedule(null)
                    }
                } catch (exception: Exception) {
                    // When the exception has no message this logs "Error scheduling event null".
                    logger2.warning("Error scheduling event " + exception.message)
                    callback.onSchedule(exception)
                }
            }
            // Case 17 works like case 0 but with the com.google.android.exoplayer2 classes of the
            // same names.
            17 -> com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher.lCayrm(
                receiver as com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher?,
                firstArg as com.google.android.exoplayer2.source.MediaSourceEventListener?,
                secondArg as com.google.android.exoplayer2.source.MediaSource.MediaPeriodId?,
                thirdArg as com.google.android.exoplayer2.source.MediaLoadData?
            )
            // Cases 18 to 28 follow the forwarding pattern, but in case 18 the receiver slot holds
            // a String, not an instance of C7.
            18 -> C7.a(receiver as String?, firstArg as C7?, secondArg as JSONObject?, thirdArg as String?)
            19 -> Mc.b(receiver as h?, firstArg as AdConfig?, secondArg as Nc?, thirdArg as N4?)
            20 -> m6.a(receiver as m6?, firstArg as Context?, secondArg as String?, thirdArg as f6?)
            // Here the receiver slot holds the Context that is passed first.
            21 -> InMobiSdk.a(receiver as Context?, firstArg as SdkInitializationListener?, secondArg as String?, thirdArg as JSONObject?)
            22 -> BidMachineBannerAdapter.vIGRrv(receiver as IronSourceBannerLayout?, firstArg as BannerSmashListener?, secondArg as BidMachineBannerAdapter?, thirdArg as BannerView?)
            23 -> InMobiAdapter.lCayrm(receiver as Context?, firstArg as String?, secondArg as InMobiAdapter?, thirdArg as InMobiInitListener?)
            24 -> IronSourceNativeAdAdapter.lCayrm(receiver as IronSourceNativeAdAdapter?, firstArg as JSONObject?, secondArg as NativeAdSmashListener?, thirdArg as String?)
            25 -> MintegralAdapter.EYPHyQ(receiver as MintegralAdapter?, firstArg as JSONObject?, secondArg as String?, thirdArg as RewardedVideoSmashListener?)
            26 -> MintegralAdapter.xPcMOf(receiver as MintegralAdapter?, firstArg as JSONObject?, secondArg as String?, thirdArg as InterstitialSmashListener?)
            // In cases 27 and 28 the receiver is one of three strings, and the fourth parameter
            // carries the handler.
            27 -> MintegralAdapter.JmF07k(receiver as String?, firstArg as String?, secondArg as String?, thirdArg as MBBidRewardVideoHandler?)
            28 -> MintegralAdapter.OYdlnp(receiver as String?, firstArg as String?, secondArg as String?, thirdArg as MBBidNewInterstitialHandler?)
            else -> LevelPlayNativeAd.VhsDLs(
                receiver as LevelPlayNativeAd?,
                firstArg as AdapterNativeAdData?,
                secondArg as AdapterNativeAdViewBinder?,
                thirdArg as AdInfo?
            )
        }
    }

}
