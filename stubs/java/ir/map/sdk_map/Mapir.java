// Stand-in for the map.ir SDK's Mapir (not served): the singleton holding the map.ir API key.
package ir.map.sdk_map;

import android.content.Context;

public final class Mapir {
    private static Mapir instance;

    private String apiKey;

    private Mapir(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized Mapir getInstance(Context context, String apiKey) {
        if (instance == null) instance = new Mapir(apiKey);
        else instance.apiKey = apiKey;
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }
}
