/*
 * Declares a Retrofit POST that sends a form-encoded in-app log entry of type, account and memo,
 * returning the raw body.
 */
package org.zalvario.games.longnards.rest.services;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface InAppLogService {

   @FormUrlEncoded
   @POST("innapp/log")
   Call<ResponseBody> inAppLog(@Field("type") String type, @Field("account") String account, @Field("memo") String memo);

}
