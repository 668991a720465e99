/*
 * Holds the pixel size and an optional cache key for one image load; width and height come
 * straight from the size.
 */
package ads.image;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import android.text.TextUtils;

public class ImageRequest {

    protected final ImageSize size;
    protected final String cacheKey;

    /**
     * Throws IllegalArgumentException for a null size or a scaleType of 0.
     */
    public ImageRequest(final String cacheKey, final ImageSize size, final int scaleType) {
        if (size == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        }
        if (scaleType == 0) {
            throw new IllegalArgumentException("scaleType must not be null");
        }
        this.cacheKey = cacheKey;
        this.size = size;
    }

    public int getHeight() {
        return size.getHeight();
    }

    /**
     * A null or empty key falls back to this object's own hashCode.
     */
    public int keyHash() {
        return TextUtils.isEmpty(cacheKey) ? hashCode() : cacheKey.hashCode();
    }

    public int getWidth() {
        return size.getWidth();
    }

}
