/*
 * Builds a vertical screen that holds an ad view above a button. It requests one ad at startup and
 * another each time the button is tapped.
 */
package org.zalvario.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity implements View.OnClickListener {
    
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        adView = new AdView(this, "tests");
        adView.loadAd();
        layout.addView(adView);
        
        Button button = new Button(this);
        button.setText("get new AD");
        // The activity is the listener, so each tap goes to onClick, which reloads into the same
        // adView field set above.
        button.setOnClickListener(this);
        layout.addView(button);
        
        setContentView(layout);
    }
    
	public void onClick(View v) {
    adView.loadAd();
		
	}

}
