/*
 * Retrofit calls for a running game and what surrounds it: moves, state polling, dice, win type,
 * exit, in-game chat, the rating queue, surrender answers and giving up. These paths have no rest/
 * prefix, unlike the chat and room services. Each method returns a Call that the caller must
 * execute.
 */
package org.zalvario.games.longnards.rest.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

public interface RestGameService {

	@GET("game/status")
	Call<List<GameHistory.WinType>> getStatus();

	/**
	 * The moves and turn values travel in the form body, while guid is added to the URL as a query
	 * parameter.
	 */
	@FormUrlEncoded
	@POST("game/move")
	Call<ResponseBody> sendMove(@Field("moves") String moves, @Field("turn") int turn, @Query("guid") String string);

	@GET("game/state")
	Call<GameState> requestState(@Query("turn") int turn);

	@GET("game/diceroll")
	Call<Integer> requestDice();

	@GET("game/dicesroll")
	Call<int[]> requestDices();
	
	/**
	 * The path carries a fixed query flag, so every request ends with ?new.
	 */
	@GET("game/wintype?new")
	Call<String> requestWinType();
	
	@GET("game/exit")
	Call<ResponseBody> requestExit(@Query("guid") String guid);

	//chat
	@FormUrlEncoded
	@POST("game/chat/add")
	Call<ResponseBody> sendMessage(@Field("message") String message);

	@GET("game/chat/get")
	Call<ChatMessage[]> getMessages(@Query("index") int index);

	//rating

	@GET("game/rating/find")
	Call<StatusResponse> startFindRatingGame();

	@GET("game/rating/unregister")
	Call<ResponseBody> cancelFindRatingGame();

	@GET("game/rating/join")
	Call<ResponseBody> joinRating();

	@GET("game/rating/status")
	Call<StatusResponse> ratingStatus();

	@GET("game/surrender/accept")
	Call<ResponseBody> surrenderAccept();

	@GET("game/surrender/reject")
	Call<ResponseBody> surrenderReject(@Query("dontask") int i);

	@GET("game/giveup")
	Call<ResponseBody> giveUp(@Query("turn") int turn, @Query("wintype") int wintype);
}
