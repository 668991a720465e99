/*
 * Fetches banner network weights from a rates server and keeps them in one process-wide instance.
 * init creates that instance, and its constructor starts an asynchronous request. RatesCallback
 * then fills the weights, the default tag, the highest-weight tag, the Admob number and the total,
 * and finally sets loaded. Until that happens the map is empty and both tags are null, so readers
 * such as AdFragment check isLoaded before using the values.
 */
package org.zalvario.games.longnards.ads;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Retrofit;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Config for banner ad networks
 * contains logic of requesting rates from server and storing them
 */
public final class AdConfig {
    /**
     * Keys are lower-cased network tags and values are their weights. Entries are only put, never
     * removed, so a key missing from a later response keeps its earlier weight.
     */
    private Map<String, Integer> weights = new HashMap<>();
    private String defaultTag, maxRateTag;
    /**
     * admobNo stays 0 unless the response has an AdmobNo key. totalWeight is the sum of every
     * non-special entry in the last successful response.
     */
    private int admobNo = 0, totalWeight;
    private boolean loaded;
    private static AdConfig instance;

    private AdConfig() {
        load();
    }

    /**
     * Returns null until init has run, and AdFragment dereferences the result directly, so init
     * must come first.
     */
    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces the instance and sends a new request; a callback still pending
     * for the old instance writes only into that old object.
     */
    public static void init() {
        instance = new AdConfig();
    }

    public final String getMaxRateTag() {
        return maxRateTag;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final int getAdmobNo() {
        return admobNo;
    }

    public final int getTotalWeight() {
        return totalWeight;
    }

    /**
     * Each call builds a new client and enqueues one request, then returns at once; the values
     * arrive later in RatesCallback.
     */
    public final void load() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true);

        OkHttpClient httpClient = builder.build();

        Gson gson = new GsonBuilder().setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(org.zalvario.games.longnards.rest.ServerConfig.resource("https://rates.example/"))
                .client(httpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .build();
        AdRatesService service = retrofit.create(AdRatesService.class);

        service.getBannerRates().enqueue(new RatesCallback());
    }

    private final class RatesCallback implements Callback<JsonObject> {

        @Override
        public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // Only HTTP 200 is parsed. Any other code leaves every field and the loaded flag
            // unchanged.
            if (response.code() == 200) {
                JsonObject body = response.body();
                int maxRate = 0;
                totalWeight = 0;
                // Keys are matched case-insensitively. AdmobNo and default are read as settings,
                // and every other key must hold an integer, because getAsInt throws on anything
                // else.
                for (Map.Entry<String, JsonElement> set : body.entrySet()) {
                    if (set.getKey().equalsIgnoreCase("AdmobNo")) {
                        admobNo = set.getValue().getAsInt();
                        continue;
                    }
                    if (set.getKey().equalsIgnoreCase("default")) {
                        defaultTag = set.getValue().getAsString().toLowerCase();
                        continue;
                    }

                    // Example: {"admob":60,"appodeal":40,"default":"Admob"} gives totalWeight 100,
                    // maxRateTag "admob" and defaultTag "admob". On a tie, the strict ">" keeps
                    // the first key seen.
                    int value = set.getValue().getAsInt();
                    String key = set.getKey().toLowerCase();
                    weights.put(key, value);
                    // Accumulates onto the total for this response; each response starts from
                    // zero.
                    totalWeight += value;
                    if (value > maxRate) {
                        maxRate = value;
                        maxRateTag = key;
                    }
                }
                // The flag is set only after the whole body has been read.
                loaded = true;
            }
        }

        @Override
        public final void onFailure(Call<JsonObject> call, Throwable t) {
            // The failure is only logged and nothing retries here; AdFragment calls load again
            // when it finds the config not loaded.
            t.printStackTrace();
        }
    }

    public final String getDefaultTag() {
        return defaultTag;
    }

    public final Map<String, Integer> getWeights() {
        return weights;
    }
}
