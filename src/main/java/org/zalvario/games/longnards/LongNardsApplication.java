/*
 * Sets up process-wide state when the app starts, before any activity runs. onCreate brings up
 * crash reporting, billing, the session service, graphics and settings helpers, fonts, the image
 * loader, the version string and the menu resource strings, mostly through static init calls. It
 * then fetches the advertising id on a pool thread and registers lifecycle callbacks. Those
 * callbacks reapply the language to each new activity and log every lifecycle step to AppLog and
 * Crashlytics. Static fields such as VERSION, resourceStrings and advertisingId stay null until
 * onCreate or the background fetch fills them.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Arrays;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.concurrency.AsyncTask;
import org.zalvario.games.longnards.ads.AdConfig;
import org.zalvario.games.longnards.chat.HtmlImageGetter;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.grafics.BackgroundManager;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.inapp.InAppBilling;
import org.zalvario.games.longnards.keyfile.KeyFileManager;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rules.AANative;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.FishkaPrefs;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.util.ActivityNames;
import org.zalvario.games.longnards.util.DeviceConfig;
import org.zalvario.games.longnards.util.ImageLoaderComponent;

public class LongNardsApplication extends MultiDexApplication {

    public static String VERSION;

    /** First two lines of /proc/meminfo, set by RamInfoReader. */
    public static String ramInfo;

    /**
     * Three array resource ids. Their order defines the index of each entry in resourceStrings.
     */
    private static final int[] menuArrayIds = {R.array.a, R.array.b, R.array.c};

    /**
     * Same length as menuArrayIds, and slot i holds the result for menuArrayIds[i]. Every slot is
     * null until the loop in onCreate runs.
     */
    public static String[] resourceStrings = new String[menuArrayIds.length];

    /**
     * Written from a pool thread by advertisingIdFetcher and read from other threads, so it is
     * volatile. It stays null until the fetch ends, and also after a failed fetch.
     */
    public static volatile String advertisingId = null;

    KeyFileManager resourceLoader;
    /**
     * getAdvertisingIdInfo blocks, so this runs on AsyncTask.THREAD_POOL_EXECUTOR and not on the
     * main thread. Any of the caught exceptions leaves id null, and that null is still stored.
     */
    private Runnable advertisingIdFetcher = new Runnable() {
        @Override
        public void run() {
            String id = null;
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(LongNardsApplication.this);
                id = idInfo.getId();
            } catch (IOException | NullPointerException | GooglePlayServicesNotAvailableException |
                        GooglePlayServicesRepairableException | SecurityException e1) {
                e1.printStackTrace();
            }
            advertisingId = id;
        }
    };

    /**
     * Returns the versionName of this package, or null when the package lookup throws
     * NameNotFoundException.
     */
    private String readVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageManager.NameNotFoundException nnfException = null;
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            nnfException = e;
            info = null;
        }
        return nnfException == null ? info.versionName : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("LONGNARDS", "APPLICATIONSTART");

        // Loads the AsyncTask class on the main thread, so its static initialization happens here
        // rather than on a worker thread. Any failure is swallowed.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        AppUtils.init(this);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        InAppBilling.init(this);

        SessionService.init(org.zalvario.games.longnards.rest.ServerConfig.url("https://game-server.example:8443/longnards/"), this);

        AANative.init(this);

        new StringBuilder("APPLICATION START").append(this);

        // Must exist before the loop below, which reads resourceStrings through it.
        resourceLoader = new KeyFileManager(this);

        BoardRenderer.fontTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/dsgoose.ttf");

        BackgroundManager.init(this);
        GameSettings.init(this);

        HtmlImageGetter.init(getResources());

        FontManager.init(this);

        Resources res = getResources();
        // Compares the shorter screen side in pixels with 720. A 1280x720 display gives min 720,
        // so it counts as large. An 800x480 display gives 480, so it does not.
        DeviceConfig.isLargeScreen = Math.min(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels) >= 720;

        AdConfig.init();

        SharedPreferences dumpPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        FishkaPrefs.load(dumpPrefs, getResources());

        // Fills resourceStrings index by index, using the array ids in the same order.
        for (int i = 0; i < menuArrayIds.length; i++) {
            resourceStrings[i] = resourceLoader.getEncodedKey(menuArrayIds[i]);
        }

        // Configures the global ImageLoader once, with one cached size per image in memory, disk
        // cache names from ImageLoaderComponent and simple default display options. getInstance()
        // users rely on this init having run.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration loaderConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new ImageLoaderComponent()).
                        imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
                .defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple()).writeDebugLogs().build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(loaderConfig);

        VERSION = readVersionName();
        // AppSettings must be initialised before applyLanguage reads it.
        AppSettings.init(this);
        AppSettings.applyLanguage(this);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(advertisingIdFetcher);

        // Runs for every activity of the process. onActivityCreated reapplies the chosen language
        // to the activity's base context, and every callback writes the event to the debug log and
        // as a Crashlytics breadcrumb.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppSettings.applyLanguage(activity.getBaseContext());
                AppLog.d("Activity", activity + " created");
                Crashlytics.log(ActivityNames.nameOf(activity) + " created");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.d("Activity", activity + " started");
                Crashlytics.log(ActivityNames.nameOf(activity) + " started");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.d("Activity", activity + " resumed");
                Crashlytics.log(ActivityNames.nameOf(activity) + " resumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLog.d("Activity", activity + " paused");
                Crashlytics.log(ActivityNames.nameOf(activity) + " paused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppLog.d("Activity", activity + " stoped");
                Crashlytics.log(ActivityNames.nameOf(activity) + " stoped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                AppLog.d("Activity", activity + " saveInstanceState");
                Crashlytics.log(ActivityNames.nameOf(activity) + " saveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppLog.d("Activity", activity + " destroyed");
                Crashlytics.log(ActivityNames.nameOf(activity) + " destroyed");
            }
        });

        GameStats.init();

        // Looks up this app's own package with signatures and logs the bytes of the first
        // signature. A lookup failure is only printed.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "org.zalvario.games.longnards",
                    PackageManager.GET_SIGNATURES);
            Log.e("APAI", Arrays.toString(info.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        new StringBuilder("LOW MEMORY").append(this);
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppUtils.releaseSound();
    }
}
