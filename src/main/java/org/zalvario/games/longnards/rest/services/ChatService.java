/*
 * Declares the Retrofit calls for chat: sending private and global messages, joining and leaving
 * the global chat, listing its users and polling for new messages. Each method returns an
 * unexecuted Call, and the caller runs it to get either a raw body or an array built by the
 * Retrofit converter.
 */
package org.zalvario.games.longnards.rest.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import org.zalvario.games.longnards.rest.model.chat.ChatMessageShort;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfoShort;

public interface ChatService {

	@FormUrlEncoded
	@POST("rest/chat/private/send")
	Call<ResponseBody> privateSend(
			@Field("user") String toUser,
			@Field("message") String message);

	@GET("rest/chat/global/register")
	Call<ResponseBody> globalRegister();
	
	@GET("rest/chat/global/unregister")
	Call<ResponseBody> globalUnregister();

	@FormUrlEncoded
	@POST("rest/chat/global/send")
	Call<ResponseBody> globalSend(
			@Field("message") String message);

	@GET("rest/chat/global/users2")
	Call<ChatUserInfoShort[]> getGlobalUsersShort();

	@GET("rest/chat/fetch")
	Call<ChatMessageShort[]> getFetchMessages(@Query("gindex") int index, @Query("pindex") int index2);
}
