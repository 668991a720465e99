/*
 * Base for each banner network wrapper. It holds the owner activity weakly, the fragment's handler
 * and the weight used in AdFragment's weighted pick. Subclasses create, load and show their views,
 * and they report results through onRequestFailed and onRequestSucceeded, which become AdHandler
 * messages.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction over different ad networks for managing ad view
 */
public abstract class AdNetwork {

    /**
     * Gates debug logging here and in subclasses.
     */
    public static final Boolean DEBUG = true;
    WeakReference<Activity> mActivityRef;
    Handler mHandler;
    protected final String activityName;
    protected final Map<String, String> params;
    private int weight;

    /**
     * rate is the starting weight, replaced by setWeight when the server config names this
     * network's tag.
     */
    public AdNetwork(Activity owner, Handler handler, int rate) {
        mActivityRef = new WeakReference<>(owner);
        mHandler = handler;

        activityName = owner.getClass().getSimpleName();
        params = new HashMap<>(2);
        params.put("activity", activityName);
        // getTag is called before the subclass constructor body runs, so it must not depend on
        // subclass fields; returning a constant, as AdmobBanner does, works.
        params.put("provider", getTag());

        weight = rate;
    }


    /**
     * Creates the ad view of this network
     */
    public abstract void attachAdView(ViewGroup adViewGroup);

    public abstract void removeAdView(ViewGroup adViewGroup);


    public abstract void requestAd();


    public abstract String getTag();


    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void setVisibility(int visibility);


    /**
     * Sends message that ad failed to load
     */
    public final void onRequestFailed() {
        if (DEBUG) {
            Log.d("Ad network" + getTag(), "onErrorRecieveAd");
        }
        // Removing the pending message first merges failures: several failures within one second
        // produce a single fallback, sent 1000 ms after the last one.
        mHandler.removeMessages(AdFragment.AdHandler.MESSAGE_REPEAT_REQUEST);
        mHandler.sendEmptyMessageDelayed(AdFragment.AdHandler.MESSAGE_REPEAT_REQUEST, 1000L);
    }

    /**
     * Sends message that ad loaded successfully
     */
    public final void onRequestSucceeded() {
        if (DEBUG) {
            Log.d("Ad network" + getTag(), "onSuccessRecieveAd");
        }
        // A success is posted at once, with no delay or merging.
        mHandler.sendEmptyMessage(AdFragment.AdHandler.MESSAGE_RESET);
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final int getWeight() {
        return weight;
    }

}
