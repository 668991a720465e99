// Stand-in for com.explorestack.iab.mraid.MraidView (explorestack/Appodeal IAB MRAID SDK, not on
// Maven Central): type only, named by the in-tree mraid.MraidViewListener; no member is called.
package com.explorestack.iab.mraid;

public class MraidView {
}
