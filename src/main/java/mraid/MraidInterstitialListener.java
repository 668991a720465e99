/*
 * Callbacks about an MraidInterstitial: loading, showing, closing, errors with an integer code,
 * video playback requests, and browser-open requests that carry an IabClickCallback for the
 * listener to use.
 */
package mraid;

import androidx.annotation.NonNull;

import com.explorestack.iab.mraid.MraidInterstitial;

import com.explorestack.iab.utils.IabClickCallback;

public interface MraidInterstitialListener {

    void onOpenBrowser(@NonNull MraidInterstitial mraidInterstitial, @NonNull String str, @NonNull IabClickCallback callback);

    void onPlayVideo(@NonNull MraidInterstitial mraidInterstitial, @NonNull String str);

    void onShown(@NonNull MraidInterstitial mraidInterstitial);

    void onLoaded(@NonNull MraidInterstitial mraidInterstitial);

    void onError(@NonNull MraidInterstitial mraidInterstitial, int errorCode);

    void onClose(@NonNull MraidInterstitial mraidInterstitial);

}
