/*
 * Main menu: onCreate wires six buttons through opener, then initialises the purchase manager and
 * subscribes an InAppBindCallback for its binding. The engine listener waits for the ads
 * subscription result, detaches itself, and asks for missing permissions, but only if the screen
 * is currently resumed. onDestroy detaches both callbacks from the manager.
 */
package org.zalvario.games.longnards;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.inapp.InAppActivity;
import org.zalvario.games.longnards.inapp.InAppPurchaseManager;

/**
 * Main menu, the launcher. It binds the purchase manager, checks the purchases once it is bound,
 * then asks for the permissions the app needs, and opens the screens of its menu items.
 */
public class ez_main extends Activity {

    /**
     * Both permissions are always requested together in one dialog.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * True from onResume to onPause, so permissions are only requested while this screen is in
     * front.
     */
    private boolean resumed;

    /** Receives the result of the purchase check; the manager stores the subscription itself. */
    final InAppPurchaseManager.PurchaseListener engine = new InAppPurchaseManager.SimplePurchaseListener() {
        @Override
        public void onAdsSubscriptionLoaded(Purchase subscription) {
            // Removing itself first means this listener reacts to one subscription result only.
            InAppPurchaseManager.getInstance().removeListener(this);
            // If the result arrives while the screen is paused, no request is made at that point.
            requestPermissionsIfResumed(ez_main.this);
        }
    };

    static void requestPermissionsIfResumed(ez_main activity) {
        if (!activity.resumed) {
            return;
        }
        // The first permission not yet granted triggers a request for the whole array with request
        // code 0. For example, if storage is granted but phone state is not, the loop reaches the
        // second entry and requests both. If all are granted, nothing happens.
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(PERMISSIONS, 0);
                return;
            }
        }
    }

    /**
     * When flag is not null, the opened screen gets a boolean extra named flag, set to true. For
     * example, settings receives "fromMainMenu" = true.
     */
    private View.OnClickListener opener(final Class<? extends Activity> screen, final String flag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ez_main.this, screen);
                if (flag != null) {
                    intent.putExtra(flag, true);
                }
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ez_main);
        findViewById(R.id.main_menu_play).setOnClickListener(opener(PlayMenuActivity.class, null));
        findViewById(R.id.main_menu_settings).setOnClickListener(opener(SettingsActivity.class, "fromMainMenu"));
        findViewById(R.id.main_menu_stats).setOnClickListener(opener(GameStatActivity.class, null));
        findViewById(R.id.main_menu_achievements).setOnClickListener(opener(BotAchieveActivity.class, null));
        findViewById(R.id.main_menu_remove_ads).setOnClickListener(opener(InAppActivity.class, null));
        findViewById(R.id.main_menu_rules).setOnClickListener(opener(GameRulesActivity.class, null));

        // init must run before getInstance is used here and in engine.
        InAppPurchaseManager.init(this);
        InAppPurchaseManager.getInstance().subscribeOnBind(new InAppBindCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the bind callback and engine so the manager holds no callback into this finished
        // activity.
        InAppPurchaseManager.getInstance().clearBindListener();
        InAppPurchaseManager.getInstance().removeListener(engine);
        super.onDestroy();
    }
}
