// Stand-in for Mapbox's LocationComponentNotInitializedException (the SDK needs native code): a location call made before activation.
package com.mapbox.mapboxsdk.location;

public final class LocationComponentNotInitializedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LocationComponentNotInitializedException() {
        super("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
    }
}
