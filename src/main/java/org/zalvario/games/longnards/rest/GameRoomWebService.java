/*
 * Retrofit declarations for password-protected custom rooms: create, list and join. All three are
 * asynchronous GETs whose arguments, including the password, travel as query parameters.
 */
package org.zalvario.games.longnards.rest;

import java.util.List;

import org.zalvario.games.longnards.rest.model.WebCustomRoom;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GameRoomWebService {

    @GET("/rest/rooms/custom/create")
    void createRoom(@Query("pass") String password, Callback<Response> callback);

    @GET("/rest/rooms/custom/rooms")
    void getCustomRooms(Callback<List<WebCustomRoom>> callback);

    /**
     * Joining needs the host's username together with the room password.
     */
    @GET("/rest/rooms/custom/join")
    void joinRoom(@Query("pass") String password, @Query("host") String hostUsername, Callback<Response> callback);
}
