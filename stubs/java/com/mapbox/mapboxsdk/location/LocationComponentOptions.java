// Stand-in for Mapbox's LocationComponentOptions (the SDK needs native code): how the user's location mark looks; no mark is drawn here.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder elevation(float elevation) {
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
