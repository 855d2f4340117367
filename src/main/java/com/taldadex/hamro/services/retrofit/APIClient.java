package com.taldadex.hamro.services.retrofit;

import com.taldadex.hamro.services.TaldadexConstants;
import com.taldadex.hamro.services.retrofit.interfaces.FcmAPIInterface;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client of the push-token API. Its paths are absolute (/Hamro/fcm/...),
 * so only the server's scheme and host are taken from the constants.
 */
public class APIClient {

    private static final String BASE_URL = "https://" + TaldadexConstants.SERVER_URL + "/";

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build();

    public FcmAPIInterface getFcmApi() {
        return retrofit.create(FcmAPIInterface.class);
    }
}
