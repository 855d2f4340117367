// Stand-in for Mapbox's GeoJsonSource (the SDK needs native code): a style source holding GeoJSON features.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private final FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    /** The features given, which the map view draws as dots. */
    public FeatureCollection getFeatureCollection() {
        return features;
    }
}
