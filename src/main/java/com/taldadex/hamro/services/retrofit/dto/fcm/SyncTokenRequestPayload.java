/*
 * Gson-mapped request body carrying userId, fcmKey and token; Lombok supplies accessors, a builder
 * and an all-arguments constructor only.
 */
package com.taldadex.hamro.services.retrofit.dto.fcm;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class SyncTokenRequestPayload {

    @SerializedName("userId")
    public String userId;

    @SerializedName("fcmKey")
    public String fcmKey;

    @SerializedName("token")
    public String token;

}
