// Stand-in for Mapbox's OnLocationClickListener (the SDK needs native code): told when the user's location mark is tapped.
package com.mapbox.mapboxsdk.location;

public interface OnLocationClickListener {
    void onLocationComponentClick();
}
