// Stand-in for com.mopub.mobileads.MoPubErrorCode (MoPub SDK): the error the stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
