/*
 * Declares a Retrofit GET that fetches every medal as one array.
 */
package org.zalvario.games.longnards.rest.services;

import retrofit2.http.GET;

import retrofit2.Call;

import org.zalvario.games.longnards.rest.model.Medal;

public interface MedalsService {

   @GET("medals")
   Call<Medal[]> getAllMedals();

}
