// Stand-in for Mapbox's RenderMode (the SDK needs native code): how the user's location is drawn.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 18;

    private RenderMode() {
    }
}
