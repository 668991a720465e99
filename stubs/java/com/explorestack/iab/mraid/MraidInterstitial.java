// Stand-in for com.explorestack.iab.mraid.MraidInterstitial (explorestack/Appodeal IAB MRAID SDK, not on
// Maven Central): type only, named by the in-tree mraid.MraidInterstitialListener; no member is called.
package com.explorestack.iab.mraid;

public class MraidInterstitial {
}
