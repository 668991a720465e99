/*
 * Lets an ad WebView play HTML5 video full screen in place. When WebView hands over a FrameLayout
 * whose focused child is a VideoView, the saved content view is hidden, the container becomes the
 * content through SetContentViewCallback, and playback starts. Completion, a media error, the back
 * key or onHideCustomView all lead to resetOriginalContent, which stops playback and swaps the
 * original view back. The video view, container and callback fields are set together on show and
 * cleared together on reset. The client also supplies a fallback poster and spinner, an optional
 * load-progress dialog, and new windows as interstitial web views.
 */
package com.yahoo.yadsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.view.YInterstitialWebView;

/**
 * This WebView client can play video in fullscreen (part of the context content) mode without closing/navigating to other webpage
 */
public class VideoCapableWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Implemented by the host to replace the screen's content. It receives the video container on
	 * show and the original content view on restore.
	 */
	public interface SetContentViewCallback {
		void setContentView(View view);
	}
	
	protected VideoView mCustomVideoView = null;
	protected FrameLayout mCustomViewContainer = null;
	protected View mContentView = null;
	protected CustomViewCallback mCustomViewCallback = null;
	protected SetContentViewCallback mSetContentViewCallback = null;
	protected Bitmap mDefaultPoster;
	protected View mVideoProgressView;
	protected boolean mIsProgressDialogRequired = false;
	protected Dialog mProgressDialog;
	/**
	 * Fallback context for the loading spinner; onCreateWindow also needs it before it opens any
	 * window.
	 */
	protected Context mActivityContext;
	/**
	 * Passed to each interstitial window and used for the event sent in onCreateWindow. It may
	 * stay null, in which case no event is sent.
	 */
	private YAd ad;
	
	/**
	 * contentView and the content callback must be non-null before a video is shown, because
	 * onShowCustomView and resetOriginalContent use both without checks.
	 */
	public VideoCapableWebChromeClient(View contentView, SetContentViewCallback setContentViewCallback, boolean isProgressDialogRequired) {
		mContentView = contentView;
		mSetContentViewCallback = setContentViewCallback;
		mIsProgressDialogRequired = isProgressDialogRequired;
	}
	
	public void setContentViewCallback(SetContentViewCallback setContentViewCallback) {
		mSetContentViewCallback = setContentViewCallback;
	}

	public void setYAd(YAd ad){
		this.ad =ad;
	}
	
	public void setContext(Context activityContext) {
		mActivityContext = activityContext;
	}
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		// Only a FrameLayout container is handled. If its focused child is not a VideoView, the
		// container and callback are still stored but no swap happens, and resetOriginalContent
		// stays a no-op because mCustomVideoView is null.
		if (view instanceof FrameLayout) {
			mCustomViewContainer = (FrameLayout) view;
			mCustomViewCallback = callback;
			View focusedChild = mCustomViewContainer.getFocusedChild();
			if (focusedChild instanceof VideoView) {
				mCustomVideoView = (VideoView)focusedChild;
				mCustomViewContainer.setVisibility(View.VISIBLE);
				// The original view is only hidden, not removed, so the same instance can be shown
				// and set back on restore.
				mContentView.setVisibility(View.GONE);
				YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Saving and removing current content. Setting custom VideoView as contentView..", Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(null, "VideoCapableWebChromeClient: Saving and removing current content. Setting video as contentView..");
				mSetContentViewCallback.setContentView(mCustomViewContainer);
				// Listeners are attached before start, so a video that ends or fails at once still
				// triggers the restore.
				mCustomVideoView.setOnCompletionListener(this); 
				mCustomVideoView.setOnErrorListener(this);
				mCustomVideoView.start();
				mCustomVideoView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean handled = true;
						// Only the release of BACK restores the content. The press of BACK and
						// every other key return false and pass through.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Back button pressed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
							resetOriginalContent();
						} else {
							handled = false;
						}
						return handled;
					}
				});
			} else {
				YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: Child of custom view container is not a VideoView.", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Received error in media player...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Received error in media player...");
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which restores the original content.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Video Completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Video Completed...");
		resetOriginalContent();
	}
	
	protected void resetOriginalContent() {
		// The guard makes repeat calls do nothing: after onCompletion clears the fields, a later
		// onHideCustomView or back press finds them null and returns.
		if (mCustomVideoView != null && mCustomViewContainer != null && mCustomViewCallback != null) {
			YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Restoring the original content and removing the VideoView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(null, "VideoCapableWebChromeClient: Restoring the original content and removing the Video!!!");
			// Playback stops before the view is removed. onCustomViewHidden tells WebView the
			// full-screen view is gone before the content view is shown again and set back as
			// content.
			mCustomVideoView.stopPlayback();
			mCustomViewContainer.removeView(mCustomVideoView);
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
			mCustomVideoView = null;
			mCustomViewCallback = null;
			mCustomViewContainer = null;
			mSetContentViewCallback.setContentView(mContentView);
		}
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
		// The superclass poster is used when present. Otherwise ours is decoded once from the
		// classpath and cached; if decoding yields null, it is tried again on the next call.
		if (defaultVideoPoster == null) {
			if (mDefaultPoster == null) {
				YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Default poster for the video is not present.. Providing our default one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(null, "VideoCapableWebChromeClient: Default poster for the video is not present.. Providing our default one...");
				mDefaultPoster = BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/default_video_poster.png"));
			}
			defaultVideoPoster = mDefaultPoster;
		}
		return defaultVideoPoster;
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		View videoLoadingProgressView = super.getVideoLoadingProgressView();
		// The spinner is created lazily, preferring the content view's context over
		// mActivityContext. Null is returned only when neither context is available.
		if (videoLoadingProgressView == null) {
			try {
				if (mVideoProgressView == null) {
					if (mContentView.getContext() != null) {
						mVideoProgressView = new ProgressBar(mContentView.getContext());
					} else if (mActivityContext != null) {
						mVideoProgressView = new ProgressBar(mActivityContext);
					} else {
						YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Not able to get Context reference, hence not setting the video loading progress view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
						return null;
					}
					((ProgressBar)mVideoProgressView).setIndeterminate(true);
					mVideoProgressView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: Not able to provide video loading progress view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
			if (mVideoProgressView != null) {
				// An Android view can have only one parent, so the cached spinner is detached from
				// wherever it was last placed before being returned again.
				ViewGroup parent = (ViewGroup)mVideoProgressView.getParent();
				if (parent != null) {
					parent.removeView(mVideoProgressView);
				}
			}
			videoLoadingProgressView = mVideoProgressView;
		}
		return videoLoadingProgressView;
	}
	
	@Override
	public boolean onJsTimeout() {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onJsTimeout Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Js Timeout!!!");
		return super.onJsTimeout();
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		YAdLog.v("yadsdk_log", "VideoCapableWebChromeClient: Got Console Message > message:" + message + " lineNumber:" + lineNumber + " sourceID:" + sourceID, Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Got Console Message > message:" + message + " lineNumber:" + lineNumber + " sourceID:" + sourceID);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		YAdLog.e("yadsdk_log", "VideoCapableWebChromeClient: onReachedMaxAppCacheSize Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdLog.log_share(null, "VideoCapableWebChromeClient: Reached Max App Cache Size!!!");
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The dialog is created and shown once, on the first progress callback, with a transparent
		// window and cancelable by back; progress of 100 dismisses it. The field stays non-null,
		// so a later load reporting 10 does not show it again.
		if (mIsProgressDialogRequired) {
			try {
				if (mProgressDialog == null) {
					mProgressDialog = new Dialog(view.getContext());
					mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
					mProgressDialog.setCancelable(true);
					if (mProgressDialog != null) {
						mProgressDialog.addContentView(new ProgressBar(view.getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						mProgressDialog.show();
					}
				}
				YAdLog.v("yadsdk_log", "VideoCapableWebChromeClient: Ad Loading - Current Progress:" + newProgress, Constants.LogSensitivity.YAHOO_SENSITIVE);
				if (newProgress >= 100) {
					// Dismissal has its own try, so a dialog whose window is already gone only
					// logs a warning.
					try {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (Exception e) {
						YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: View not attached to window manager. Can't dismiss the progress dialog!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
					}
				}
			} catch (Exception e) {
				YAdLog.w("yadsdk_log", "VideoCapableWebChromeClient: Some problem displaying the progress dialog! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}
	
	@Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onCreateWindow Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		boolean success = false;
		// Without an activity context no window is created, and false tells WebView the request
		// was refused.
		if (mActivityContext != null) {
			// Create a new interstitial web view and pass the reference to it within the message
	        WebView newWebView = new YInterstitialWebView(mActivityContext, null, ad, false, true);
			// resultMsg.obj carries the WebViewTransport. Setting the new view on it and sending
			// the message is how WebView receives the child window.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			success = true;
			// The event uses the application context and is sent only when an ad has been set.
			if(ad!=null)
				MiscUtils.sendEventBasedOnType(mActivityContext.getApplicationContext(),
						"adlp",ad,null);
		}
		return success;
	}

	@Override
	public void onHideCustomView() {
		// Does not call super; restoring the content is left to resetOriginalContent, which does
		// nothing if a completion already restored it.
		YAdLog.i("yadsdk_log", "VideoCapableWebChromeClient: onHideCustomView Called...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		resetOriginalContent();
	}
	
}
