/*
 * Relays activity lifecycle callbacks to a listener, tagging each with START, RESUME, PAUSE or
 * STOP. It also drives an analytics manager: a pause calls its uizBT0 step, and a resume clears
 * its MZbKiy flag and cancels any future held in its Ln6Ps9 slot.
 */
package com.crashlytics.android.jCpVQZ;

import android.app.Activity;

import java.util.concurrent.ScheduledFuture;

final class abLLpj extends io.jCpVQZ.jCpVQZ.jCpVQZ.tIG9rX.XB4qEW {
    private final zQrdZB eBX4E4;
    private final ewWSro eRbStg;

    public abLLpj(zQrdZB listener, ewWSro analyticsManager) {
        this.eBX4E4 = listener;
        this.eRbStg = analyticsManager;
    }

    @Override
    public final void jCpVQZ(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        eBX4E4.jCpVQZ(activity, hqAsUO.XB4qEW.PAUSE);
        eRbStg.uizBT0();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        eBX4E4.jCpVQZ(activity, hqAsUO.XB4qEW.RESUME);
        // clear the flag and cancel any pending scheduled task
        ewWSro manager = this.eRbStg;
        manager.MZbKiy = false;
        // getAndSet(null) empties the slot and returns what it held, so the same future is not
        // cancelled twice; cancel(false) lets a run already in progress finish.
        ScheduledFuture pending = manager.Ln6Ps9.getAndSet(null);
        if(pending != null) {
            pending.cancel(false);
        }

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        eBX4E4.jCpVQZ(activity, hqAsUO.XB4qEW.START);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        eBX4E4.jCpVQZ(activity, hqAsUO.XB4qEW.STOP);
    }
}
