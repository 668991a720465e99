/*
 * Retrofit declarations for a game in progress: moves, state by turn, dice rolls, exit, win type,
 * the in-game chat and rating matchmaking. Each call is asynchronous and returns through its
 * Callback. POSTs send form fields and GETs send query parameters.
 */
package org.zalvario.games.longnards.rest;

import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RestGameService {

    @FormUrlEncoded
    @POST("/game/move")
    void sendMove(@Field("moves") String moves, @Field("turn") int turnId, Callback<Response> callback);

    @GET("/game/state")
    void requestState(@Query("turn") int turnId, Callback<GameState> callback);

    /**
     * A single die comes back as one Integer, while requestDices expects an int array.
     */
    @GET("/game/diceroll")
    void requestDice(Callback<Integer> callback);

    @GET("/game/dicesroll")
    void requestDices(Callback<int[]> callback);

    @GET("/game/exit")
    void requestExit(Callback<Response> callback);

    /**
     * The path carries a fixed query string, so every request sends it unchanged.
     */
    @GET("/game/wintype?new")
    void requestWinType(Callback<String> callback);

    @FormUrlEncoded
    @POST("/game/chat/add")
    void sendMessage(@Field("message") String message, Callback<Response> callback);

    @GET("/game/chat/get")
    void getMessages(@Query("index") int firstIndex, Callback<ChatMessage[]> callback);

    @GET("/game/rating/join")
    void joinRating(Callback<Response> callback);

    /**
     * Starting the search and asking its status both answer with a StatusResponse.
     */
    @GET("/game/rating/find")
    void startFindRatingGame(Callback<StatusResponse> callback);

    @GET("/game/rating/status")
    void ratingStatus(Callback<StatusResponse> callback);

    @GET("/game/rating/unregister")
    void cancelFindRatingGame(Callback<Response> callback);
}
