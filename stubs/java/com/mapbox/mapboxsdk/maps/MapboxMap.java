// Stand-in for Mapbox's MapboxMap (the SDK needs native code): keeps the style, camera, listeners and location component of a MapView.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView mapView;
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
    private final LocationComponent locationComponent = new LocationComponent(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** The style is loaded on the next turn of the main looper; the previous style stops working at once. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        if (style != null) style.fullyLoaded = false;
        Style loading = new Style();
        style = loading;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (style != loading) return;
            loading.fullyLoaded = true;
            mapView.invalidate();
            if (callback != null) callback.onStyleLoaded(loading);
        });
    }

    public Style getStyle() {
        // Gives the style even while it is still loading, whereas the real map gives null until
        // its style has fully loaded.
        return style;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListeners.add(listener);
    }

    // Listeners are asked in order until one handles the click.
    void onClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(clickListeners))
            if (listener.onMapClick(point)) return;
    }

    void onLongClick(LatLng point) {
        for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners))
            if (listener.onMapLongClick(point)) return;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps straight to the new position, whereas the real map animates towards it
        // over time.
        cameraPosition = update.getCameraPosition(this);
        mapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }
}
