// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK): events are not sent
// anywhere.
package com.flurry.android;

import java.util.Map;

public final class FlurryAgent {
    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
