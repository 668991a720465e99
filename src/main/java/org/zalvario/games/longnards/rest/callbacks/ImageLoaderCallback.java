/*
 * Loads an avatar through Universal Image Loader at the avatar dimension size and shows it as a
 * rounded drawable, with a fallback image and an optional progress wheel. The view and wheel are
 * held weakly, so a load that finishes after they are gone changes nothing. cancel only stops the
 * view updates, not the load itself. When the source URI is a local file, the decoded bitmap is
 * also stored in the disk cache under the current user's web avatar URL, on a background thread.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

/**
 * Use this class to load avatar
 */
public class ImageLoaderCallback extends SimpleImageLoadingListener {

    private ImageSize mAvatarSize;
    /**
     * Weak so that a pending load does not keep a discarded view, and the context it holds, in
     * memory.
     */
    private WeakReference<ImageView> mImageViewRef;
    private WeakReference<ProgressWheel> mProgressRef;
    /**
     * Set by cancel, checked before any view change, and never cleared.
     */
    private boolean isCancelled;

    public ImageLoaderCallback(ImageView imageView) {
        int size = imageView.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        mAvatarSize = new ImageSize(size, size);
        mImageViewRef = new WeakReference<>(imageView);
    }

    public ImageLoaderCallback(ImageView imageView, ProgressWheel progressWheelView) {
        this(imageView);
        mProgressRef = new WeakReference<>(progressWheelView);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        if (!isCancelled) {
            ImageView imageView = mImageViewRef.get();
            if (imageView != null) {
                imageView.setImageResource(R.drawable.aa_web_no_avatar);
                // The wheel is stopped only while the image view still exists.
                if (mProgressRef != null) {
                    stopSpin();
                }
            }
        }
    }

    private void stopSpin() {
        ProgressWheel progressWheel = mProgressRef.get();
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (!isCancelled) {
            ImageView imageView = mImageViewRef.get();
            if (imageView != null) {
                RoundedBitmapDrawable roundBitmap =
                        RoundedBitmapDrawableFactory.create(imageView.getResources(), loadedImage);

                int w = roundBitmap.getIntrinsicWidth();
                int h = roundBitmap.getIntrinsicHeight();

                // The radius is half the shorter side, so a square image becomes a circle. A 120 x
                // 80 image gets a radius of 40, which gives fully rounded ends.
                int radius = Math.min(w, h);
                roundBitmap.setCornerRadius(radius / 2);
                roundBitmap.setAntiAlias(true);
                roundBitmap.setFilterBitmap(true);

                imageView.setImageDrawable(roundBitmap);
                // Only file URIs are copied into the disk cache. The key is the web avatar URL
                // built from the current username and the file's last path segment, so a later
                // load of that URL can find the bitmap there.
                if (imageUri.startsWith("file")) {
                    Uri uri = Uri.parse(imageUri);
                    String username = SessionService.get().getCurrentUser().username;
                    String webUri = SessionService.get().getAvatarUrl(username, uri.getLastPathSegment());
                    // The save runs on a new thread to keep disk writing off the calling thread.
                    new Thread(new CacheDiskBitmapRunnable(loadedImage, webUri)).start();
                }
                if (mProgressRef != null) {
                    stopSpin();
                }
            }
        }
    }

    public void loadImage(String url, boolean cached) {
        // The cached flag switches memory and disk caching together; EXIF parameters are honoured
        // so the image's stored orientation is respected.
        DisplayImageOptions displayImageOptions =
                new DisplayImageOptions.Builder().cacheInMemory(cached)
                .cacheOnDisk(cached)
                .considerExifParams(true)
                .build();

        // The target size lets the loader decode a scaled-down bitmap instead of the full image.
        ImageLoader.getInstance().loadImage(url, mAvatarSize, displayImageOptions, this);
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * Static, so it holds no reference to the enclosing callback or its views.
     */
    private static class CacheDiskBitmapRunnable implements Runnable {

        private Bitmap mBitmap;
        private String mUri;

        public CacheDiskBitmapRunnable(Bitmap bitmap, String uri) {
            mBitmap = bitmap;
            mUri = uri;
        }

        @Override
        public void run() {
            try {
                // On an IOException the bitmap is not cached and nothing else happens.
                ImageLoader.getInstance().getDiskCache().save(mUri, mBitmap);
            } catch (IOException e) {
            }
        }
    }
}
