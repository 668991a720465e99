// Stand-in for com.google.ads.AdRequest (the old AdMob SDK, jar-only): an empty request and its
// error codes.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
