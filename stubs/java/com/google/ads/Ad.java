// Stand-in for com.google.ads.Ad (the old AdMob SDK, jar-only): the ad a listener is told about.
package com.google.ads;

public interface Ad {
}
