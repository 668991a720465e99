/*
 * Loads an avatar through Universal Image Loader at a fixed square size and, on success, draws it
 * as a circle into an ImageView held only by weak reference. The instance is its own loading
 * listener: displayAvatar starts the load, and the library later calls onLoadingComplete or
 * onLoadingFailed. Once cancel is called, both callbacks return early, but the load itself still
 * runs. When the loaded URI is a local file, the bitmap is also written to the disk cache on a new
 * thread, under the avatar URL built for the current user. An optional progress wheel is stopped
 * and hidden once the image or the placeholder is shown.
 */
package org.zalvario.games.longnards.rest.callback;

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

public final class AvatarImageLoader extends SimpleImageLoadingListener {
    private ImageSize imageSize;
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<ProgressWheel> progressWheelRef;

    /**
     * Set only by cancel and never cleared, so a cancelled instance ignores every later result.
     */
    private boolean cancelled;

    public AvatarImageLoader(ImageView imageView) {
        int sizeParam = imageView.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        // Width and height are both the avatar_size dimension in pixels, so the decoded bitmap is
        // requested at that square size.
        imageSize = new ImageSize(sizeParam, sizeParam);
        imageViewRef = new WeakReference<>(imageView);
    }

    public AvatarImageLoader(ImageView imageView, ProgressWheel progressWheel) {
        this(imageView);
        // Only this constructor sets progressWheelRef. With the one-argument constructor it stays
        // null, which is why both callbacks check it before calling hideProgressWheel.
        progressWheelRef = new WeakReference<>(progressWheel);
    }

    public final void displayAvatar(String url, boolean cacheOnDisk) {
        // The single flag turns memory and disk caching on or off together, and Exif orientation
        // is applied when decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheOnDisk)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .build();

        // The view argument the library passes back is not used; the callbacks take their target
        // from imageViewRef.
        ImageLoader.getInstance().loadImage(url, imageSize, options, this);
    }

    private void hideProgressWheel() {
        // Callers ensure progressWheelRef is non-null; the wheel itself may already have been
        // collected.
        ProgressWheel progressWheel = progressWheelRef.get();
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.INVISIBLE);
        }
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (cancelled) return;

        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            RoundedBitmapDrawable circleBitmap = RoundedBitmapDrawableFactory.create(imageView.getResources(), loadedImage);
            // A radius of half the shorter side rounds a square bitmap into a circle, e.g. 96x96
            // gives 48. The division is integer division.
            circleBitmap.setCornerRadius(Math.min(circleBitmap.getIntrinsicWidth(), circleBitmap.getIntrinsicHeight()) / 2);
            circleBitmap.setAntiAlias(true);
            circleBitmap.setFilterBitmap(true);
            imageView.setImageDrawable(circleBitmap);

            if (imageUri.startsWith("file")) {   // save local avatar to the disk cache under its avatar url
                Uri uri = Uri.parse(imageUri);
                String userName = SessionService.get().getCurrentUser().username;
                // The cache key is the avatar URL built from the current username and the file's
                // last path segment. Later loads of that URL can then be served from the disk
                // cache.
                String fileName = SessionService.get().getAvatarUrl(userName, uri.getLastPathSegment(), false);
                // The write runs off the calling thread, and nothing waits for it to finish.
                new Thread(new SaveBitmapTask(loadedImage, fileName)).start();
            }

            if (progressWheelRef != null) {
                hideProgressWheel();
            }
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        if (cancelled) return;

        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            // The placeholder replaces whatever the view showed before.
            imageView.setImageResource(R.drawable.aa_web_no_avatar);
            if (progressWheelRef != null) {
                hideProgressWheel();
            }
        }
    }

    /**
     * Saves one bitmap to the library's disk cache under the given key. An IOException is
     * swallowed, so a failed save leaves no trace.
     */
    private static final class SaveBitmapTask implements Runnable {
        private Bitmap mBitmap;
        private String avatarUrl;

        public SaveBitmapTask(Bitmap bitmap, String avatarUrl) {
            this.mBitmap = bitmap;
            this.avatarUrl = avatarUrl;
        }

        @Override
        public final void run() {
            try {
                ImageLoader.getInstance().getDiskCache().save(avatarUrl, mBitmap);
            } catch (IOException e) {
            }
        }
    }

}
