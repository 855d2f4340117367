// Stand-in for the map.ir SDK's Mapir (not served): the SDK's singleton; the app sends the API key itself.
package ir.map.sdk_map;

import android.content.Context;

public final class Mapir {
    private static Mapir instance;

    public static synchronized Mapir getInstance(Context context, String apiKey) {
        if (instance == null) instance = new Mapir();
        return instance;
    }
}
