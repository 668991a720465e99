package com.ironsource.mediationsdk.adunit.reporting;

import app.join.AppUtils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Ad unit event reporter.
 */

public final class AdUnitEventReporter extends SystemUiVisibilityListener {

    /**
     * Instantiates a new Ad unit event reporter.
     *
     * @param adUnit the ad unit
     */
    public AdUnitEventReporter(AdUnitData adUnit) {
        super(adUnit);
    }

    /**
     * Report session capped.
     */
    public final void reportSessionCapped() {
        logEvent(AdEvent.SESSION_CAPPED);
    }

    /**
     * Report show ad.
     *
     * @param placementName the placement name
     */
    public final void reportShowAd(String placementName) {
        // Each report starts from a map holding only the placement entry; the failure and close
        // reports then add keys to it, so the map returned must allow put.
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.SHOW_AD, d);
    }

    /**
     * Report show ad failed.
     *
     * @param errorCode the error code
     * @param reason    the reason
     */
    public final void reportShowAdFailed(String placementName, int errorCode, String reason,
            String ext1) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        d.put("errorCode", errorCode);
        d.put("reason", reason);
        // ext1 is sent only when non-empty, so a null or "" value adds no key.
        if (!TextUtils.isEmpty(ext1)) {
            d.put("ext1", ext1);
        }
        logEventWithData(AdEvent.SHOW_AD_FAILED, d);
    }

    /**
     * Report ad closed.
     */
    public final void reportAdClosed(String placementName, String ext1) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        if (!TextUtils.isEmpty(ext1)) {
            d.put("ext1", ext1);
        }
        logEventWithData(AdEvent.AD_CLOSED, d);
    }

    /**
     * Report rewarded.
     *
     * @param placementName the placement name
     * @param rewardName    the reward name
     * @param rewardAmount  the reward amount
     * @param timestamp     the timestamp
     * @param transId       the trans id
     */
    public final void reportRewarded(String placementName, String rewardName, int rewardAmount,
            long timestamp, String transId, long duration, Map<String, Object> iabParams,
            String dynamicUserId) {

        // Plain map so every reward field sits beside the others; a null placement or name is
        // still stored as a null entry.
        HashMap<String, Object> d = new HashMap<>();
        d.put("placement", placementName);
        d.put("rewardName", rewardName);
        d.put("rewardAmount", rewardAmount);
        d.put("transId", transId);
        // A zero duration is treated as unset and left out.
        if (duration != 0) {
            d.put("duration", duration);
        }
        // Added after the fixed keys, so an IAB entry with a clashing name such as "placement"
        // replaces that value. A null iabParams map throws here.
        d.putAll(iabParams);
        // The dynamic user id is added last and only when non-empty, so it overrides any
        // same-named IAB key.
        if( !TextUtils.isEmpty(dynamicUserId) ) {
        	d.put( "dynamicUserId", dynamicUserId );
		}

        // The caller's timestamp is used instead of the current time.
        logEventWithTimestamp(AdEvent.AD_REWARDED, d, timestamp);
    }

    /**
     * Report show ad chance.
     *
     * @param isChance the is chance
     */
    public final void reportShowAdChance(boolean isChance) {
        HashMap<String, Object> d = new HashMap<>();
        // Sent as the strings "true"/"false", not a JSON boolean.
        d.put("status", isChance ? "true" : "false");
        logEventWithData(AdEvent.SHOW_AD_CHANCE, d);
    }

    /**
     * Report show ad success.
     *
     * @param placementName the placement name
     */
    public final void reportShowAdSuccess(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.SHOW_AD_SUCCESS, d);
    }

    /**
     * Report ad opened.
     */
    public final void reportAdOpened(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.AD_OPENED, d);
    }

    /**
     * Report ad clicked.
     */
    public final void reportAdClicked(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.AD_CLICKED, d);
    }

    /**
     * Report ad started.
     */
    public final void reportAdStarted(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.AD_STARTED, d);
    }

    /**
     * Report ad ended.
     */
    public final void reportAdEnded(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.AD_ENDED, d);
    }

    /**
     * Report ad visible.
     */
    public final void reportAdVisible(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.AD_VISIBLE, d);
    }

    /**
     * Report placement capped.
     */
    public final void reportPlacementCapped(String placementName) {
        HashMap d = AppUtils.singletonMap("placement", placementName);
        logEventWithData(AdEvent.PLACEMENT_CAPPED, d);
    }

}
