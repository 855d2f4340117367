// Stand-in for Mapbox's Style (the SDK needs native code): keeps the sources, layers and images added to a loaded map style.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();
    boolean fullyLoaded;

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    // Like the real one: a style that is still loading, or was replaced by a newer one, refuses every call.
    private void validateState(String methodCall) {
        if (!fullyLoaded)
            throw new IllegalStateException(String.format("Calling %s when a newer style is loading/has loaded.", methodCall));
    }

    public void addSource(Source source) {
        validateState("addSource");
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        validateState("getSource");
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        validateState("removeSource");
        return sources.remove(id) != null;
    }

    public void addLayer(Layer layer) {
        validateState("addLayer");
        layers.put(layer.getId(), layer);
    }

    public Layer getLayer(String id) {
        validateState("getLayer");
        return layers.get(id);
    }

    public List<Layer> getLayers() {
        validateState("getLayers");
        return new ArrayList<>(layers.values());
    }

    public boolean removeLayer(String id) {
        validateState("removeLayer");
        return layers.remove(id) != null;
    }

    public void addImage(String name, Bitmap image) {
        validateState("addImage");
        images.put(name, image);
    }

    public Bitmap getImage(String id) {
        validateState("getImage");
        return images.get(id);
    }

    public void removeImage(String name) {
        validateState("removeImage");
        images.remove(name);
    }

    /** No tiles are drawn here, so the style URI is not loaded. */
    public static class Builder {
        public Builder fromUri(String uri) {
            return this;
        }
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
