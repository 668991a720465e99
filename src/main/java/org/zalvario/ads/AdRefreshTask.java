package org.zalvario.ads;

/**
 * AdView.refreshView posts this to run on the activity's UI thread.
 */
class AdRefreshTask implements Runnable {
    
    final AdView adView;
    
    AdRefreshTask(AdView adView, int index) {
        this.adView = adView;
    }

    public void run() {
        // No refresh work is done here.
    }

}
