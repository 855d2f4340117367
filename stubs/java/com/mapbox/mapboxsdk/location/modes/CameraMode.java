// Stand-in for Mapbox's CameraMode (the SDK needs native code): how the camera follows the user's location.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING_GPS_NORTH = 36;

    private CameraMode() {
    }
}
