/*
 * Loads an avatar through the shared Universal Image Loader instance, sized to a square of the
 * leader_size_big dimension. The result is shown in an ImageView that is held only by weak
 * reference, either rounded into a circle or as a plain bitmap. This object is itself the
 * listener, so its completion and failure callbacks set the image or the placeholder and then stop
 * and hide the optional progress wheel. When the source is a local file, the decoded bitmap is
 * also written to the disk cache under the user's remote avatar URL on a background thread.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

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

public class AvatarLoader extends SimpleImageLoadingListener {
    /**
     * Weak references let the views be collected if the screen goes away before loading ends; each
     * callback returns early once the image view is gone.
     */
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<ProgressWheel> progressWheelRef;
    /**
     * Set by cancelLoad. It only makes the callbacks ignore the result, while the load itself
     * keeps running.
     */
    private boolean cancelled;
    private boolean circular = true;
    private int placeholderResId;
    private ImageSize imageSize;

    /**
     * Writes one bitmap into the image loader's disk cache under the given key; a failed write is
     * ignored.
     */
    private static class AvatarSaver implements Runnable {
        private Bitmap bitmap;
        private String url;

        public AvatarSaver(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.getDiskCache().save(url, bitmap);
            } catch (IOException e) {
            }
        }
    }

    public AvatarLoader(ImageView imageView) {
        int size = imageView.getResources().getDimensionPixelSize(R.dimen.leader_size_big);
        imageSize = new ImageSize(size, size);
        imageViewRef = new WeakReference<ImageView>(imageView);
        placeholderResId = R.drawable.default_avatar;
    }

    public AvatarLoader(ImageView imageView, ProgressWheel progressWheel) {
        this(imageView);
        // Only the constructors that take a ProgressWheel set this reference, so the callbacks
        // check it for null.
        progressWheelRef = new WeakReference<ProgressWheel>(progressWheel);
    }

    public AvatarLoader(ImageView imageView, ProgressWheel progressWheel, boolean circular) {
        this(imageView);
        progressWheelRef = new WeakReference<ProgressWheel>(progressWheel);
        this.circular = circular;
    }

    public void cancelLoad() {
        cancelled = true;
    }

    public void loadImage(String url, boolean imageCached) {

        DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
        // The one flag governs both memory and disk caching, and EXIF data is honoured so rotated
        // photos display upright.
        optBuilder.cacheInMemory(imageCached);
        optBuilder.cacheOnDisk(imageCached);
        optBuilder.considerExifParams(true);
        DisplayImageOptions options = optBuilder.build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.loadImage(url, imageSize, options, this);
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap result) {
        if (cancelled) {
            return;
        }
        ImageView userAvatar = imageViewRef.get();
        if (userAvatar == null) {
            return;
        }

        if (circular) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(userAvatar.getResources(), result);

            // The division is done on ints before widening, so a 101 by 80 bitmap gets radius 40,
            // half the shorter side, which turns a square image into a circle.
            float cornerRadius = Math.min(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2;
            drawable.setCornerRadius(cornerRadius);
            drawable.setAntiAlias(true);
            drawable.setFilterBitmap(true);

            userAvatar.setImageDrawable(drawable);
        } else {
            userAvatar.setImageBitmap(result);
        }

        if (url.startsWith("file")) {
            Uri fileUri = Uri.parse(url);
            String username = SessionService.get().getCurrentUsername();
            // The local image is stored under the remote URL built from the current user and the
            // file's name, so later loads of that URL can be served from the disk cache.
            url = SessionService.getAvatarUrl(username, fileUri.getLastPathSegment(), false);

            // Save loaded image on disk asynchronously
            AvatarSaver avatarSaver = new AvatarSaver(result, url);
            new Thread(avatarSaver).start();
        }

        if (progressWheelRef != null) {
            ProgressWheel progressWheel = progressWheelRef.get();
            if (progressWheel != null) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (cancelled) {
            return;
        }
        ImageView userAvatar = imageViewRef.get();
        if (userAvatar == null) {
            return;
        }
        userAvatar.setImageResource(placeholderResId);
        if (progressWheelRef != null) {
            ProgressWheel progressWheel = progressWheelRef.get();
            if (progressWheel != null) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }
}
