/*
 * Retrofit declarations for the account side: registration, login and logout, log upload, game
 * history, the top list, rating reset, avatar upload, profile lookup and claiming a chat user.
 * Every method is asynchronous and reports through its Callback, and Callback<Response> receives
 * the raw HTTP response. Credentials use j_username and j_password, the field names of servlet
 * form login.
 */
package org.zalvario.games.longnards.rest;

import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.model.UserProfile;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface RestUserService {

    @FormUrlEncoded
    @POST("/registration")
    void registration(@Field("j_username") String username, @Field("j_password") String password, Callback<Response> callback);

    /**
     * Login posts the credentials together with the API version, OS, app and device details as
     * form fields in one request. Retrofit leaves any null argument out of the form.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(
            @Field("j_username") String username,
            @Field("j_password") String password,
            @Field("api_version") String apiVersion,
            @Field("os") String os,
            @Field("uid") String uid,
            @Field("uid2") String uid2,
            @Field("os_version") String os_version,
            @Field("lang") String lang,
            @Field("account") String account,
            @Field("mac") String mac,
            @Field("wifi_mac") String wifi_mac,
            @Field("info") String info,
            @Field("app_version") String app_version,
            Callback<Response> callback);

    @GET("/logout")
    void logout(Callback<Response> callback);

    @FormUrlEncoded
    @POST("/rest/addlog")
    void sendLogs(@Field("tag") String tag, @Field("logs") String logs, Callback<Response> callback);

    @GET("/rest/lastgames")
    void getLastGames(Callback<GameHistory[]> callback);

    /**
     * The page number goes out as the page query parameter.
     */
    @GET("/rest/top")
    void getTopList(@Query("page") int page, Callback<TopListUser[]> callback);

    @GET("/game/rating/reset")
    void resetRating(Callback<Response> callback);

    /**
     * Multipart upload: the file's bytes and MIME type are sent as the part named image.
     */
    @Multipart
    @POST("/images/add")
    void uploadAvatar(@Part("image") TypedFile typedFile, Callback<Response> callback);

    @GET("/rest/user")
    void getUserProfile(@Query("username") String username, Callback<UserProfile> callback);

    /**
     * Takes the chat username as a query parameter; ClaimUserCallback sends this request and
     * retries it.
     */
    @GET("/rest/chat/claim")
    void claimUser(@Query("username") String chatUsername, Callback<Response> callback);
}
