// Stand-in for Mapbox's SymbolLayer (the SDK needs native code): a layer drawing icons at the points of a source.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    private final String sourceId;

    public SymbolLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    @SuppressWarnings("unchecked")
    public PropertyValue<String> getIconImage() {
        return (PropertyValue<String>) getProperty("icon-image");
    }

    public SymbolLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
