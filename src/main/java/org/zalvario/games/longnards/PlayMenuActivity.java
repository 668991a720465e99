/*
 * Shows the play menu, which has entries for a bot game, a two-player local game, a Bluetooth game
 * and server login, over an animated dice GL view. The two local games start for result with codes
 * 100 and 101. When either returns RESULT_OK, an interstitial ad may be shown. The dice view
 * renders only between onResume and onPause.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import org.zalvario.games.longnards.ads.InterstitialAdHelper;
import org.zalvario.games.longnards.grafics.openGL.DiceRenderer2;
import org.zalvario.games.longnards.rest.ui.LoginActivity;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.view.SurfaceView30Fps;

public class PlayMenuActivity extends Activity {

    private SurfaceView30Fps glView;

    /**
     * Request code 100 is matched in onActivityResult to decide on an ad.
     */
    View.OnClickListener botGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Intent i = new Intent();
            i.setClass(getBaseContext(), WAndroid.class);
            PlayMenuActivity.this.startActivityForResult(i, 100);
        }
    };

    /**
     * Request code 101 is handled in onActivityResult the same way as 100.
     */
    View.OnClickListener humanGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Intent i = new Intent();
            i.setClass(getBaseContext(), WHuman.class);
            PlayMenuActivity.this.startActivityForResult(i, 101);

        }
    };

    /**
     * Started without a result, so returning from Bluetooth play never triggers an ad.
     */
    View.OnClickListener bluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            intent.setClass(getBaseContext(), BlueToothActivity.class);
            PlayMenuActivity.this.startActivity(intent);
        }
    };

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            PlayMenuActivity.this.startActivity(intent);
        }
    };

    /**
     * Plays the exit animation that pairs with the enter animation set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.web_profile_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An ad is shown only when a game from code 100 or 101 returns RESULT_OK and
        // isDumpStored() is false. Cancelled results and other codes show nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                    if(!AppSettings.getInstance().isDumpStored()) {
                        InterstitialAdHelper.getInstance().showAd(this);
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.web_profile_enter, R.anim.none);

        setContentView(R.layout.play_menu_layout);

        TextView textView = (TextView) findViewById(R.id.start_activity_w_bot_text);
        textView.setOnClickListener(botGameClickListener);

        textView = (TextView) findViewById(R.id.start_activity_w_human_text);
        textView.setOnClickListener(humanGameClickListener);

        textView = (TextView) findViewById(R.id.start_activity_bt_text);
        textView.setOnClickListener(bluetoothClickListener);

        // textView keeps pointing at this login entry, and the two-line label below is written
        // into it.
        textView = (TextView) findViewById(R.id.start_activity_new_server_test);
        textView.setOnClickListener(loginClickListener);

        String buttonText = getString(R.string.start_activity_internet);
        String buttonTextNew = getString(R.string.start_activity_new_server);

        StringBuilder builder = new StringBuilder();
        builder.append(buttonText).append("\n").append(buttonTextNew);
        SpannableString spannableString = new SpannableString(builder.toString());
        // The span starts at buttonText.length(), which is the index of the "\n". The newline and
        // the whole second line are therefore drawn at half size. For a first text of length 6,
        // the span covers index 6 to the end.
        spannableString.setSpan(new RelativeSizeSpan(0.5f), buttonText.length(), spannableString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        // Multiplier 0.75 tightens the lines so the two-line label fits the entry.
        textView.setLineSpacing(0.0f, 0.75f);

        TextView aaMainMenuTitleTextview = (TextView) findViewById(R.id.aa_main_menu_title_textview);
        aaMainMenuTitleTextview.setTypeface(FontManager.getInstance().getTypeface("Olympia"));
        glView = (SurfaceView30Fps) findViewById(R.id.gl);
        glView.setRenderer(new DiceRenderer2(this, 2));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the dice rendering while the activity is not in the foreground. onResume restarts
        // it.
        glView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.start();
    }
}
