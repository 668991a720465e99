/*
 * Retrofit calls for accounts and profiles: login, registration, rating reset, avatar upload, log
 * and report submission, and reads of profiles, tips, sprinters, the top list, game history and
 * observable rooms. Login and registration return the raw body, so session and error handling stay
 * with the caller. Uploads use multipart bodies; the other calls use GET queries or form fields.
 */
package org.zalvario.games.longnards.rest.services;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.model.HistoryBrief;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.rest.model.UserProfile;

public interface RestUserService {

	/**
	 * Every field is form-encoded, and j_username and j_password are the field names of Java
	 * servlet form login. Retrofit leaves out any field whose value is null.
	 */
	@FormUrlEncoded
	@POST("login")
	Call<ResponseBody> login(@Field("j_username") String j_username,
			@Field("j_password") String j_password, 
			@Field("api_version") String api_version, 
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
			@Field("premium") String premium,
			@Field("purchase") String purchase
			);
	
	
	@FormUrlEncoded
	@POST("registration")
	Call<ResponseBody> registration(@Field("j_username") String j_username,
			@Field("j_password") String j_password,
			@Field("uid") String uid, 
			@Field("uid2") String uid2,
			@Field("account") String account, 
			@Field("mac") String mac, 
			@Field("info") String string, 
			@Field("lang") String lang);

	@GET("game/rating/reset")
	Call<ResponseBody> resetRating();


	/**
	 * The caller builds the image part, including its form name and file name, and no other fields
	 * are sent.
	 */
	@Multipart
	@POST("images/add")
	Call<ResponseBody> uploadAvatar( 
			@Part MultipartBody.Part img); 
                            		
	@GET("rest/user")
	Call<UserProfile> getUserProfile(@Query("username") String username);

	@GET("rest/tip")
	Call<ResponseBody> getTip();

	@GET("rest/chat/claim")
	Call<ResponseBody> claimUser(@Query("username") String username);

	@FormUrlEncoded
	@POST("rest/addlog")
	Call<ResponseBody> sendLogs(
			@Field("tag") String tag,
			@Field("logs") String logs);
	
	/**
	 * The tag and logs values are named parts turned into bodies by the Retrofit converter; the
	 * file part carries its own name.
	 */
	@Multipart
	@POST("addReport")
	Call<ResponseBody> sendReport(
			@Part("tag") String tag,
            @Part("logs") String logs,
            @Part MultipartBody.Part file);

	@GET("rest/getSprinters")
	Call<SprinterInfo[]> getSprinters();
	
	@GET("rest/top")
	Call<TopListUser[]> getTopList(@Query("page") int page);

	@GET("rest/history")
	Call<HistoryBrief[]> getLastGames(@Query("username") String username);

	/** Games in progress that others may watch. */
	@GET("rest/rooms/observable")
	Call<org.zalvario.games.longnards.rest.model.ObservableRoom[]> allObservableRooms();

	/** Asks to watch the game with this guid; 400 with an ErrorResponse when it cannot be watched. */
	@GET("rest/rooms/observe")
	Call<ResponseBody> observeByGuid(@Query("guid") String guid);
}
