package org.zalvario.games.longnards.ads;

import okhttp3.OkHttpClient;

import android.app.Activity;
import android.os.AsyncTask;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Retrofit;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import org.zalvario.games.longnards.AppLog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manages primary ad network and its rates,<br />
 * manages rates of secondary networks and displaying logic between them in case the primary has no ad
 */
public final class InterstitialAdHelper {
    public static final String APPODEAL_KEY = "YOUR_APPODEAL_APP_KEY";
    /**
     * Keys are lowercase, and only these two names are accepted from the server.
     */
    private final Map<String, Integer> weights = new HashMap<>(2);
    private int totalWeight;
    private volatile boolean loaded = false;
    private String defaultNetwork = "Admob";
    private Random random = new SecureRandom();
    private InterstitialAd interstitial;
    private Set<String> networkOrder;
    private static InterstitialAdHelper instance;
    private int admobNo = 0;

    private InterstitialAdHelper() {
        weights.put("Admob".toLowerCase(), 50);
        weights.put("appodeal".toLowerCase(), 50);
        // Holds every network except the default one.
        networkOrder = new HashSet<>(weights.size() - 1);
        recalcTotalWeight();


        // loaded is always false at this point, so the first getInstance() starts the fetch.
        if (!loaded) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(fetchRatesTask);
        }
    }

    /**
     * Task that requesting rates from server
     */
    private Runnable fetchRatesTask = new Runnable() {
        @Override
        public final void run() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(true);

            OkHttpClient httpClient = builder.build();

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(org.zalvario.games.longnards.rest.ServerConfig.resource("https://rates.example"))
                    .client(httpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    .build();
            AdRatesService service = retrofit.create(AdRatesService.class);

            service.getInterstitialRates().enqueue(ratesCallback);
        }
    };

    /**
     * Callback for processing response from server
     */
    private Callback<JsonObject> ratesCallback = new Callback<JsonObject>() {

        @Override
        public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.code() == 200) {
                JsonObject body = response.body();

                // The loop also sees this key, but "admobno" is not in weights, so it is skipped
                // there.
                if (body.has("AdmobNo")) {
                    admobNo = body.get("AdmobNo").getAsInt();
                }
                //parse json looking for default network tag and network percentages
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("default")) {
                        String defaultNet = entry.getValue().getAsString().toLowerCase();
                        // An unknown default name is ignored and the previous default is kept.
                        if (weights.containsKey(defaultNet)) {//check if we support that name
                            defaultNetwork = defaultNet;
                        }
                        continue;
                    }
                    String key = entry.getKey().toLowerCase();
                    if (weights.containsKey(key)) {
                        int val = entry.getValue().getAsInt();
                        weights.put(key, val);
                    }
                }
                recalcTotalWeight();
                loaded = true;//set the flag
            }
        }

        @Override
        public final void onFailure(Call<JsonObject> call, Throwable t) {
            t.printStackTrace();
        }
    };

    /**
     * Lazy and unsynchronized; the first call also starts the network fetch.
     */
    public static InterstitialAdHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdHelper();
        }
        return instance;
    }

    /**
     * Check if we have really got ad object and it's loaded and showing it.
     *
     * @param tag      - network tag
     * @param activity - activity in what ad will be shown
     * @return - true if we have ad and displaying it
     */
    private boolean showAdFor(final String tag, Activity activity) {
        if ("Admob".equalsIgnoreCase(tag)) {
            //try to show admob ad
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
                com.crashlytics.android.Crashlytics.log("show Interstitial Admob");
                return true;
            }
            return false;
        }
        if ("appodeal".equalsIgnoreCase(tag)) {
            //try to show appodeal ad
            if (Appodeal.isLoaded(131)) {
                Appodeal.show(activity, 131);
                com.crashlytics.android.Crashlytics.log("show Interstitial Appodeal");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the list of non-default networks and adds their weights to the total weight
     */
    private void recalcTotalWeight() {
        // remove() is case-sensitive. The initial "Admob" does not match the key "admob", so both
        // networks stay in the order until the server supplies a lowercase default. totalWeight is
        // reset first, so it holds only the current sum.
        totalWeight = 0;
        networkOrder.clear();
        networkOrder.addAll(weights.keySet());
        networkOrder.remove(defaultNetwork);
        for (String tag : networkOrder) {
            totalWeight += weights.get(tag);
        }
    }

    /**
     * Prepares the Admob interstitial ad
     *
     * @param activity - activity in what ad will be shown
     */
    public final void loadAd(final Activity activity) {
        long startTime = System.currentTimeMillis();

        interstitial = new InterstitialAd(activity.getApplicationContext());

        // admobNo, set from the server response, chooses which unit id is used.
        interstitial.setAdUnitId (admobNo==0?"ADMOB_INTERSTITIAL_UNIT_ID_0":
                "ADMOB_INTERSTITIAL_UNIT_ID_1");
        interstitial.loadAd(new AdRequest.Builder().build());

        AppLog.i("InterstitialAdHelper", "loadAd time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Shows ad if available if not chooses ad randomly convergent to network rates
     *
     * @param activity - activity in what ad will be shown
     */
    public final void showAd(Activity activity) {
        long startTime = System.currentTimeMillis();

        if (showAdFor(defaultNetwork, activity)) {
            return;
        }

        recalcTotalWeight();
        //we dont have ad for primary network, selecting ad randomly
        int rand = totalWeight > 0 ? random.nextInt(totalWeight) : 0;
        String showTag;
        int current = 0;
        for (String tag : networkOrder) {
            current += weights.get(tag);
            // Every tag past the threshold is tried in order until one actually shows.
            if (current > rand) {
                showTag = tag;
                if (showAdFor(showTag, activity)) {
                    break;
                }
            }
        }
        AppLog.i("InterstitialAdHelper", "showAd time:" + (System.currentTimeMillis() - startTime));
        com.crashlytics.android.Crashlytics.log("Show Interstitial");
    }
}
