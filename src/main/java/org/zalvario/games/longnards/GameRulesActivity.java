/*
 * Shows the game rules in a WebView with no title bar, as HTML read from the raw resource named
 * game_rules, which is looked up by name in this app's package.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class GameRulesActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rules);
        String html = AppUtils.readRawResource(getBaseContext(), getResources().getIdentifier("game_rules", "raw", "org.zalvario.games.longnards"));
		WebView website = (WebView)findViewById(R.id.webView1);
        website.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8","");
    }
}
