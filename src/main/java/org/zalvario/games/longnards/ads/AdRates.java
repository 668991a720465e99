/*
 * Fetches ad network weights from a remote endpoint and keeps them in a process-wide singleton.
 * init builds the instance, and its constructor starts an asynchronous request. The callback fills
 * the rate map, the default and top network names, the AdmobNo value and the weight total, then
 * marks the data loaded. getInstance returns null before init, and isLoaded stays false until a
 * successful response arrives, so callers should check both before reading the other getters.
 */
package org.zalvario.games.longnards.ads;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdRates {
    /**
     * Null until init is called; each init call replaces it with a fresh instance and starts a new
     * request.
     */
    private static AdRates instance;
    /**
     * Maps lowercased network name to weight; getRates returns this same live map.
     */
    private Map<String, Integer> rates = new HashMap<>();
    private String topNetwork;
    private String defaultNetwork;
    /**
     * Stays 0 unless a response carries an AdmobNo key.
     */
    private int admobNo = 0;
    private int totalWeight;
    private boolean loaded;

    public Map<String, Integer> getRates() {
        return rates;
    }

    public String getTopNetwork() {
        return topNetwork;
    }

    public String getDefaultNetwork() {
        return defaultNetwork;
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    public int getAdmobNo() {
        return admobNo;
    }

    public static AdRates getInstance() {
        return instance;
    }

    private AdRates() {
        fetchRates();
    }

    public static void init() {
        instance = new AdRates();
    }

    public void fetchRates() {
        // client timeouts and connection setting
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(org.zalvario.games.longnards.rest.ServerConfig.resource("https://ads.example/"));
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit = retrofitBuilder.build();
        AdRatesService service = retrofit.create(AdRatesService.class);
        Call<JsonObject> call = service.getBannerRates();
        // enqueue returns at once; the result arrives later through AdRatesCallback, which writes
        // the fields of this instance.
        call.enqueue(new AdRatesCallback());
    }

    private class AdRatesCallback implements Callback<JsonObject> {

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // Any status other than 200 leaves every field, including loaded, as it was.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                return;
            }
            int maxRates = 0;
            totalWeight = 0;
            JsonObject obj = response.body();
            // Keys are matched case-insensitively; rates and topNetwork build up across
            // responses, totalWeight starts from zero, and a non-numeric weight throws.
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("AdmobNo")) {
                    admobNo = entry.getValue().getAsInt();
                } else if (entry.getKey().equalsIgnoreCase("default")) {
                    defaultNetwork = entry.getValue().getAsString().toLowerCase();
                } else {
                    // any other key is a network name with its weight
                    int rate = entry.getValue().getAsInt();
                    String adType = entry.getKey().toLowerCase();
                    rates.put(adType, rate);
                    totalWeight += rate;
                    // The strict comparison keeps the first of equal top weights, and since
                    // maxRates starts at 0 only a positive weight can become topNetwork; e.g. a=3,
                    // b=5, c=5 gives topNetwork b and totalWeight 13.
                    if (rate > maxRates) {
                        topNetwork = adType;
                        maxRates = rate;
                    }
                }
            }
            // loaded is set only here, so a failed or non-200 request leaves it false, or true
            // from an earlier success.
            loaded = true;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            // Failures are only logged with no retry, so a new attempt needs another fetchRates or
            // init call.
            t.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }
}
