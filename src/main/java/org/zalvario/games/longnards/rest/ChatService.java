/*
 * Retrofit endpoint declarations for the global chat, private messages and room lookup. Each
 * method is asynchronous and passes its converted result or error to the given Callback. GET
 * methods send their arguments as URL query parameters, and the two @FormUrlEncoded POSTs send
 * theirs as form fields in the body.
 */
package org.zalvario.games.longnards.rest;

import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ChatService {

    @GET("/rest/chat/pull")
    void getMessages(@Query("chat") String chatName, @Query("index") int lastIndex, Callback<ChatMessage[]> callback);

    @GET("/rest/chat/global/users")
    void getGlobalUsers(Callback<ChatUserInfo[]> callback);

    /**
     * Callback<Response> receives the raw HTTP response with no body conversion.
     */
    @GET("/rest/chat/global/register")
    void globalRegister(Callback<Response> callback);

    @GET("/rest/chat/global/unregister")
    void globalUnregister(Callback<Response> callback);

    @FormUrlEncoded
    @POST("/rest/chat/global/send")
    void globalSend(@Field("message") String message, Callback<Response> callback);

    @GET("/rest/chat/global/getWithPrivate")
    void getGlobalPrivateMessages(@Query("gindex") int globalIndex, @Query("pindex") int privateIndex, Callback<ChatMessage[]> callback);

    @FormUrlEncoded
    @POST("/rest/chat/private/send")
    void privateSend(@Field("user") String user, @Field("message") String message, Callback<Response> callback);

    @GET("/rest/chat/private/get")
    void getPrivateMessages(@Query("index") int index, Callback<ChatMessage[]> callback);

    @GET("/find")
    void getFindRoom(Callback<String> callback);

}
