/*
 * Base for banner-ad providers. A subclass builds its view in onInflate, shows it with
 * onVisibleChange, starts a load from requestForAd and forwards lifecycle calls. Its SDK callbacks
 * report results through onSuccessRecieveAd and onErrorRecieveAd, which post AD_SUCCESS or
 * AD_ERROR to the Handler given at construction, so the Handler's owner decides what follows. The
 * Activity is held only weakly, so subclasses check it for null before use.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAdNetwork {
    public static final String FLURRY_PROVIDER_KEY = "provider";
    public static final String FLURRY_ACTIVITY_KEY = "activity";

    public static final String FLURRY_BANNER_CLICKED = "banner clicked";

    public final static Boolean LOG = false;

    protected final String activityName;
    protected final Map<String, String> flurryMap;

    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public static final int AD_SUCCESS = 0;
    public static final int AD_ERROR = 1;

    public static final String TAG = "Ad network";

    WeakReference<Activity> mActivityRef;
    Handler mHandler;

    public abstract String getTag();

    public abstract void onInflate(ViewGroup container);

    public abstract void onVisibleChange(int visibility);

    public abstract void detach(ViewGroup container);

    public abstract void requestForAd();


    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * getTag() runs here, during super construction and before subclass field initializers; the
     * shown overrides return constants, so the tag is ready in time.
     */
    public AbstractAdNetwork(Activity activity, Handler handler) {
        mActivityRef = new WeakReference<Activity>(activity);
        mHandler = handler;
        activityName = activity.getClass().getSimpleName();
        flurryMap = new HashMap<String, String>(2);

        flurryMap.put(FLURRY_ACTIVITY_KEY, activityName);
        flurryMap.put(FLURRY_PROVIDER_KEY, getTag());
    }

    /**
     * Any Throwable from requestForAd is swallowed, so a provider that throws posts nothing to the
     * Handler from this path.
     */
    public void requestNetWorkAd() {
        try {
            requestForAd();
        } catch (Throwable e) {

        }

    }

    public void onErrorRecieveAd() {
        if (LOG) {
            Log.d(TAG + getTag(), "onErrorRecieveAd");
        }
        // Dropping a pending AD_ERROR first collapses repeated failures within a second into one
        // message, sent a second after the latest failure.
        mHandler.removeMessages(AD_ERROR);
        mHandler.sendEmptyMessageDelayed(AD_ERROR, 1000);
    }

    public void onSuccessRecieveAd() {
        if (LOG) {
            Log.d(TAG + getTag(), "onSuccessRecieveAd");
        }
        mHandler.sendEmptyMessage(AD_SUCCESS);
    }
}
