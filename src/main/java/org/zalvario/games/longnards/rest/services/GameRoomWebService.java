/*
 * Retrofit calls for password-protected custom rooms: creating one, listing the rooms, and joining
 * one by its password and host. All are GET requests that carry their values in the query string.
 */
package org.zalvario.games.longnards.rest.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

import org.zalvario.games.longnards.rest.model.WebCustomRoom;

public interface GameRoomWebService {
	
	@GET("rest/rooms/custom/create")
	Call<ResponseBody> createRoom(@Query("pass") String roompass);
	
	@GET("rest/rooms/custom/rooms")
	Call<List<WebCustomRoom>> getCustomRooms();
	
	@GET("rest/rooms/custom/join")
	Call<ResponseBody> joinRoom(@Query("pass") String roompass, @Query("host") String host);
}
