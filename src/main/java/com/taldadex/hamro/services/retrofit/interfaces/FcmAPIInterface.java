/*
 * Retrofit declarations for two calls under /Hamro/fcm, a form-encoded sync POST and a status GET.
 */
package com.taldadex.hamro.services.retrofit.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FcmAPIInterface {

    @FormUrlEncoded
    @POST("/Hamro/fcm/sync")
    Call<String> syncToken(@Field("userId") String userId, @Field("fcmKey") String fcmKey, @Field("token") String token);

    /**
     * The user id fills the path segment, token travels as the TOKEN query parameter, and the
     * reply arrives as raw text.
     */
    @GET("/Hamro/fcm/status/{userId}")
    Call<String> getStatus(@Path("userId") String userId, @Query("TOKEN") String token);

}
