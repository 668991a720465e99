/*
 * Retrofit endpoints that return the banner and interstitial rate tables as raw JSON objects,
 * resolved against the base URL.
 */
package org.zalvario.games.longnards.ads;

import com.google.gson.JsonObject;

import retrofit2.http.GET;

import retrofit2.Call;

interface AdRatesService {
    @GET("todo.txt")
    Call<JsonObject> getBannerRates();

    @GET("NardeFull.txt")
    Call<JsonObject> getInterstitialRates();
}
