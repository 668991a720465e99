/*
 * Shows an ad landing page URL full-screen in a WebView that becomes the activity's content.
 * onCreate reads the URL and the serialized ad from the intent extras that YAdLandingPage.open
 * puts there, then builds the view through createDisplayView. createDisplayView also sets the
 * chromeClient field, which onCreate and onBackPressed read later. Each way out of the activity, a
 * store redirect or the back button, first calls YAdLandingPage.close so the singleton allows a
 * later open.
 */
package com.yahoo.yadsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;

//The activity which will have the Ad Landing Page...
public class YAdActivity extends Activity 
{
	/**
	 * Only createDisplayView assigns this, so it stays null until onCreate has built the view;
	 * both readers test for null first.
	 */
	private VideoCapableWebChromeClient chromeClient;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// YAdLandingPage.open always puts "URL" but puts "YAd" only for a non-null ad, so ad may
		// be null here.
		Bundle reqdData = getIntent().getExtras();
		String url = reqdData.getString("URL");
		YAd ad = (YAd) reqdData.getSerializable("YAd");

		// FLAG_HARDWARE_ACCELERATED exists from API 11 (Honeycomb), so older releases skip this
		// step.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		View v = createDisplayView(this, url, ad);

		// The cast holds because createDisplayView returns the WebView it created.
		WebView webView = (WebView) v;
		setContentView(webView);
		
		// For a store redirect the page is not kept open: the chrome client gets progress 100, the
		// singleton is marked closed, and the activity finishes at once.
		if(MiscUtils.isURLRedirectToMarketStore(url))
		{
			YAdLandingPage adLandingPage = YAdLandingPage.getInstance();
	    
			if(chromeClient != null)
			{
				//Inform application...
				chromeClient.onProgressChanged(webView, 100);
			}
			
			if(adLandingPage!=null)
	        {
	        	adLandingPage.close();
	        };
	    	this.finish();	
		}	
	}
	
	/*
	 * Needed when back button of Android Device is pressed...
	 */
	@Override
    public void onBackPressed() 
    {
		YAdLandingPage adLandingPage = YAdLandingPage.getInstance();
        // Clearing the open flag lets a later YAdLandingPage.open start a new activity; without it
        // every later open is refused as already open.
        if(adLandingPage!=null)
        {
        	adLandingPage.close();
        }
        
        if(chromeClient != null)
    	{
        	/*
             * Hide any full screen custom view (e.g. a web video) before leaving the activity.
             */
        	chromeClient.onHideCustomView();
    	}
        // Runs after the cleanup above, so the default back handling finishes the activity only
        // once the flag is cleared and any custom view is hidden.
        super.onBackPressed();
     };

	/*
	 * Creates a View (WebView) with the address specified in the argument...
	 */
	@SuppressLint("NewApi")
	protected View createDisplayView(Context context, String url, YAd ad) 
	{
		WebView webView = new WebView(context);

		// This callback lets the chrome client replace the activity content with another view,
		// such as a video, in place of the WebView.
		VideoCapableWebChromeClient.SetContentViewCallback contentViewCb = new VideoCapableWebChromeClient.SetContentViewCallback() 
	    {
			@Override
            public void setContentView(View video) 
	        {
	            YAdActivity.this.setContentView(video);
	        }
	    };

		WebViewUtils.setWebViewClient(webView,context, ad);
		WebViewUtils.setDownloadListener(webView,context);
		chromeClient = new VideoCapableWebChromeClient(webView, contentViewCb, true);
		webView.setWebChromeClient(chromeClient);

		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setFocusable(true);
		webView.loadUrl(url);
		
		// Before API 8 plugins are switched on with the boolean setPluginsEnabled. From API 8 on,
		// the PluginState enum is used with ON.
		if (android.os.Build.VERSION.SDK_INT < 8)
		{
			@SuppressWarnings("deprecation")
			boolean PluginSupport = true;
			webView.getSettings().setPluginsEnabled(PluginSupport);
		}
		else
		{
			PluginState PluginSupport = PluginState.ON;
			webView.getSettings().setPluginState(PluginSupport);
		}

        return webView;
    }
}
