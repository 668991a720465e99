/*
 * Callbacks about an MraidView: the same set as the interstitial listener plus onExpand.
 * Browser-open requests carry an IabClickCallback, and errors carry an integer code.
 */
package mraid;

import androidx.annotation.NonNull;

import com.explorestack.iab.mraid.MraidView;

import com.explorestack.iab.utils.IabClickCallback;

public interface MraidViewListener {

    void onOpenBrowser(@NonNull MraidView mraidView, @NonNull String str, @NonNull IabClickCallback callback);

    void onPlayVideo(@NonNull MraidView mraidView, @NonNull String str);

    void onShown(@NonNull MraidView mraidView);

    void onLoaded(@NonNull MraidView mraidView);

    void onError(@NonNull MraidView mraidView, int errorCode);

    void onClose(@NonNull MraidView mraidView);

    void onExpand(@NonNull MraidView mraidView);

}
