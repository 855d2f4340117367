// Stand-in for Mapbox's LocationComponent (the SDK needs native code): keeps the location settings of a map and reads the last known location from the LocationManager.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {
    private final MapboxMap mapboxMap;
    private LocationComponentActivationOptions activationOptions;
    private boolean enabled;
    private int cameraMode = CameraMode.NONE;

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activationOptions = options;
    }

    public boolean isLocationComponentActivated() {
        return activationOptions != null;
    }

    private void checkActivationState() {
        if (activationOptions == null) throw new IllegalStateException("The LocationComponent has to be activated before any other methods are invoked.");
    }

    public void setLocationComponentEnabled(boolean enabled) {
        checkActivationState();
        this.enabled = enabled;
        followLocation();
    }

    public boolean isLocationComponentEnabled() {
        checkActivationState();
        return enabled;
    }

    /** Tracking modes move the camera to the last known location, keeping the zoom. */
    public void setCameraMode(int cameraMode) {
        checkActivationState();
        this.cameraMode = cameraMode;
        followLocation();
    }

    /** No location mark is drawn here, so the mode changes nothing and the mark is never clicked. */
    public void setRenderMode(int renderMode) {
        checkActivationState();
    }

    public void addOnLocationClickListener(OnLocationClickListener listener) {
    }

    /** The freshest last known location of the LocationManager's providers, or null. */
    public Location getLastKnownLocation() {
        checkActivationState();
        LocationManager manager = (LocationManager) activationOptions.context().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private void followLocation() {
        if (!enabled || cameraMode == CameraMode.NONE) return;
        Location location = getLastKnownLocation();
        if (location != null)
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                    mapboxMap.getCameraPosition().zoom));
    }
}
