// Stand-in for com.sec.android.ad.info.AdSize (Samsung AdHub SDK, jar-only): a banner size in dp.
package com.sec.android.ad.info;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
