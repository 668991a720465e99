// Stand-in for com.ironsource.mediationsdk.utils.IronSourceUtils (ironSource mediation SDK, not on Maven
// Central): only getTimeStamp, which the in-tree events.EventRequest calls.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
