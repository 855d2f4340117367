// Stand-in for Mapbox's LocationComponentActivationOptions (the SDK needs native code): what a LocationComponent is activated with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    private final Context context;

    private LocationComponentActivationOptions(Builder builder) {
        // Only the context is kept; the real options also keep the Style and give it back through
        // style(), which this stub does not have.
        context = builder.context;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public Context context() {
        return context;
    }

    public static class Builder {
        private final Context context;
        private final Style style;

        private Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        /** No location mark is drawn here, so its looks are not kept. */
        public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
            return this;
        }

        public LocationComponentActivationOptions build() {
            if (style == null)
                throw new NullPointerException("Style in LocationComponentActivationOptions is null. Make sure the Style object isn't null. Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
            if (!style.isFullyLoaded())
                throw new IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded. Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
            return new LocationComponentActivationOptions(this);
        }
    }
}
