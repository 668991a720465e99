/*
 * Declares Retrofit GET endpoints for the race mode. They fetch the top and best player lists, one
 * user's race status and the queue status, and they join or leave the queue. Join and leave return
 * raw response bodies.
 */
package org.zalvario.games.longnards.rest.services;

import retrofit2.http.GET;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

import org.zalvario.games.longnards.rest.model.RaceStatus;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.TopRacePlayer;

public interface RaceService {

   @GET("game/race/top")
   Call<TopRacePlayer[]> getTop();

   @GET("game/race/best")
   Call<TopRacePlayer[]> getBest();

   @GET("game/race/user")
   Call<RaceStatus> getRaceInfo(@Query("username") String username);

   @GET("game/race/status")
   Call<StatusResponse> getQueueStatus();

   @GET("game/race/join")
   Call<ResponseBody> joinRace();

   @GET("game/race/unregister")
   Call<ResponseBody> unregister();

}
