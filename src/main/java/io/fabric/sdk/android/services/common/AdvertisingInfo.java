/*
 * Holds an advertising ID and its limit-ad-tracking flag as an immutable pair, with equality and
 * hashing over both fields, so two instances with the same ID and flag compare equal.
 */
package io.fabric.sdk.android.services.common;

final class AdvertisingInfo {
    public final String advertisingId;
    public final boolean limitAdTrackingEnabled;

    AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        super();
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    @Override
    public final boolean equals(Object o) {
        boolean z = true;
        // The same reference is equal. Null or a different runtime class is unequal. Otherwise the
        // flags must match, and the IDs must both be null or be equal by String.equals.
        if (this != o) {
            if (o != null) {
                AdvertisingInfo advertisingInfo;
                if (this.getClass() != o.getClass()) {
                    z = false;
                } else {
                    AdvertisingInfo advertisingInfo2 = (AdvertisingInfo) o;
                    if (this.limitAdTrackingEnabled != advertisingInfo2.limitAdTrackingEnabled) {
                        z = false;
                    } else if (this.advertisingId != null) {
                        if (!this.advertisingId.equals(advertisingInfo2.advertisingId)) {
                            z = false;
                        }
                    } else {
                        advertisingInfo = (AdvertisingInfo) o;
                        if (advertisingInfo.advertisingId != null) {
                            z = false;
                        }
                    }
                }
            } else {
                z = false;
            }
        } else {
            z = true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        int advertisingIdHash = 0;
        int n = 0;
        if (this.advertisingId != null) {
            advertisingIdHash = this.advertisingId.hashCode();
        }
        if (this.limitAdTrackingEnabled) {
            n = 1;
        }
        // Example: an ID hash of 7 with tracking limited gives 7*31+1 = 218. A null ID counts as
        // 0, which agrees with equals treating two null IDs as equal.
        return advertisingIdHash * 31 + n;
    }
}
