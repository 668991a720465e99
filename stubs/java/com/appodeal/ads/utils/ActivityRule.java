// Stand-in for com.appodeal.ads.utils.ActivityRule (Appodeal SDK, not on Maven Central): names an
// activity class that the SDK should know about.
package com.appodeal.ads.utils;

public class ActivityRule {
    private final String className;

    private ActivityRule(String className) {
        this.className = className;
    }

    public static class Builder {
        private final String className;

        public Builder(String className) {
            this.className = className;
        }

        public ActivityRule build() {
            return new ActivityRule(className);
        }
    }
}
