/*
 * Gson-mapped sync reply with one synced flag, read from key synced and left null if absent.
 */
package com.taldadex.hamro.services.retrofit.dto.fcm;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SyncTokenResponsePayload {

    @SerializedName("synced")
    public Boolean synced;

}
