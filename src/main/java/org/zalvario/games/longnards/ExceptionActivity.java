/*
 * Displays the HTML passed in the starting Intent's "html" extra inside a zoomable WebView with a
 * wide viewport. After the page is loaded, and again on each onClick, a synthetic left-Shift
 * key-down event is dispatched to the WebView.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Exception viewer
 */
public class ExceptionActivity extends Activity {
    
    private WebView webView;

    /**
     * Any exception from building or dispatching the event is caught here, so it never reaches
     * onCreate or onClick.
     */
    private static void sendShiftKey(WebView w) {
    	try {
    		KeyEvent k = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
    		k.dispatch(w);
    	} catch(final Exception e) {
    		e.fillInStackTrace();
    	}
    }
    
    public void onClick(View w) {
    	sendShiftKey(webView);    	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        
        webView = (WebView)findViewById(R.id.activity_exception_webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Enable builtin WebView zoom controls
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(true);
        // A wide viewport together with overview mode opens the page zoomed out to fit its width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        
        String html = getIntent().getStringExtra("html");
        webView.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8","");
    	sendShiftKey(webView);
    }

}
