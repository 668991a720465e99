/*
 * Wraps a Google Mobile Ads AdSize in a value type with a set of preset sizes, and passes width,
 * height, equality, hashing and text form through to the wrapped AdSize.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdSize;

@Deprecated
public final class AdSizes {
    /**
     * Negative width and height go straight to AdSize instead of pixel dimensions, so getWidth and
     * getHeight return -1 and -2 for this preset.
     */
    @RecentlyNonNull
    public static final AdSizes SMART_BANNER = new AdSizes(-1, -2, "mb");

    @RecentlyNonNull
    public static final AdSizes BANNER = new AdSizes(320, 50, "mb");

    @RecentlyNonNull
    public static final AdSizes MEDIUM_RECTANGLE = new AdSizes(300, 250, "as");

    @RecentlyNonNull
    public static final AdSizes FULL_BANNER = new AdSizes(468, 60, "as");

    @RecentlyNonNull
    public static final AdSizes LEADERBOARD = new AdSizes(728, 90, "as");

    @RecentlyNonNull
    public static final AdSizes WIDE_SKYSCRAPER = new AdSizes(160, 600, "as");

    public int getWidth() {
        return adSize.getWidth();
    }

    private final AdSize adSize;

    public int getHeight() {
        return adSize.getHeight();
    }

    @Override
    public boolean equals(@RecentlyNonNull Object object) {
        // instanceof is false for null, so a null argument returns false despite the non-null
        // annotation.
        if (!(object instanceof AdSizes))
            return false;

        AdSizes that = (AdSizes) object;
        return this.adSize.equals(that.adSize);
    }

    @Override
    public int hashCode() {
        return adSize.hashCode();
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        return adSize.toString();
    }

    private AdSizes(int width, int height, String type) {
        adSize = new AdSize(width, height);
    }

    /**
     * Stores the given AdSize reference as it is.
     */
    public AdSizes(@RecentlyNonNull AdSize adSize) {
        this.adSize = adSize;
    }
}
