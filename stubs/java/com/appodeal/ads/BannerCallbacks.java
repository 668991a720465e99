// Stand-in for com.appodeal.ads.BannerCallbacks (Appodeal SDK, not on Maven Central). The app has
// code for an old SDK (onBannerLoaded()) and a newer one (onBannerLoaded(int,boolean)), so both
// are here, empty by default.
package com.appodeal.ads;

public interface BannerCallbacks {
    default void onBannerLoaded() {
    }

    default void onBannerLoaded(int height, boolean isPrecache) {
    }

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
