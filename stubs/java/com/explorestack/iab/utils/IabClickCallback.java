// Stand-in for com.explorestack.iab.utils.IabClickCallback (explorestack/Appodeal IAB SDK, not on
// Maven Central): type only, the click callback of the in-tree mraid listeners; no member is called.
package com.explorestack.iab.utils;

public interface IabClickCallback {
}
