package org.zalvario.games.longnards.ads;

import com.google.gson.JsonObject;

import eBX4E4.TC0NzS.rt7nLm;

import eBX4E4.XB4qEW;

/**
 * Paths are relative to the base URL set by the caller building the client.
 */
interface AdRatesService {
    @rt7nLm("todo.txt")
    XB4qEW<JsonObject> getBannerRates();

    @rt7nLm("NardeFull.txt")
    XB4qEW<JsonObject> getInterstitialRates();
}
