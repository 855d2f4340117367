// Stand-in for Mapbox's OnMapReadyCallback (the SDK needs native code): told when the map can be used.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
