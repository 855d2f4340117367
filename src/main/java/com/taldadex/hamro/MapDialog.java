/*
 * Lets the user pick a point on a map.ir map and hands that point and its address back to the
 * caller as the activity result. A pin comes from a map tap or from a row of the place search in
 * the toolbar. addSymbolSourceAndLayerToMap redraws the single pin, stores it in src and starts a
 * reverse lookup whose parsed fields fill the address strings. Once that lookup returns, the frame
 * holding the confirm action shows, and CloseMapSearch packs src and those strings into result
 * code 2. Back first closes the search list, then clears the pin, and only then leaves.
 */
package com.taldadex.hamro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.OnLocationClickListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.taldadex.hamro.adapters.CustomSearchAdapter;

import ir.map.sdk_map.Mapir;
import ir.map.sdk_map.maps.MapView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDialog extends AppCompatActivity {
    /**
     * The pin's source, layer and image share these ids, so only one pin exists at a time. Each
     * new pin removes all three before adding them again, and the tap handler treats an existing
     * layer as "pin already placed".
     */
    String srcId = "srcId", srcLayerId = "srcLayerId", srcImageId = "srcImageId";
    Toolbar toolbar;
    MenuItem mSearch;

    SearchView mSearchView;
    Context ctx;

    //region for select map point
    MapboxMap map;
    Style mapStyle;
    MapView mapView;
    FloatingActionButton fabSearchMap;
    FrameLayout frSearchMap;
    RecyclerView listView;
    /**
     * Zoom level used whenever the camera moves to a chosen search result or to the last known
     * location.
     */
    double sampleZoom = 17;

    CustomSearchAdapter adapter;
    /**
     * Point of the current pin, or null when no pin is set. It is compared by reference to drop
     * address lookups that belong to an older pin.
     */
    LatLng src;
    /**
     * srcObject holds the reverse-lookup response for the current pin. It is null while that
     * lookup is running and after back has cleared the pin.
     */
    JSONObject srcObject, dstObject;

    /**
     * Filled from each parsed reverse-lookup response and read by CloseMapSearch. A lookup whose
     * request fails leaves the values from the one before.
     */
    String location, address, postal_address, address_compact, primary, name, poi, country, province, county
            , district, rural_district, city, village, region, neighbourhood, last, plaque, postal_code;

    //endregion

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map.ir SDK is set up with the API key before the layout is inflated, because the
        // MapView inside the layout needs the SDK initialised first.
        Mapir.getInstance(this.getBaseContext(), this.getString(R.string.apiKey));
        setContentView(R.layout.map_dialog);

        // Allows every kind of main-thread work under StrictMode, so network calls made on the UI
        // thread do not raise StrictMode errors.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Touches outside the dialog window do not close it; the user leaves through back or the
        // confirm action.
        this.setFinishOnTouchOutside(false);
        ctx = getBaseContext();

        //region select from map
        mapView = this.findViewById(R.id.searchMapView12);
        // The MapView needs its onCreate forwarded before getMapAsync is called below.
        mapView.onCreate(savedInstanceState);
        fabSearchMap = this.findViewById(R.id.fabSearchMap);
        frSearchMap = this.findViewById(R.id.frSearchMap);
        // Raises the confirm frame above the map so that the map does not cover it once the frame
        // becomes visible.
        frSearchMap.bringToFront();
        frSearchMap.invalidate();
        // CommonActivity's check only warns the user; setup goes on either way.
        boolean hasInternet = new CommonActivity(ctx).hasInternetAccess();
        if (!hasInternet)
            new CommonActivity(ctx).checkInternetConnection(mapView);
        // Called from onCreate, this is already on the UI thread, so the block runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(@NonNull MapboxMap mapboxMap) {
                            map = mapboxMap;
                            // The style loads asynchronously. mapStyle stays null until it has
                            // loaded, and both the tap handler and the pin code check for that.
                            map.setStyle(new Style.Builder().fromUri("https://map.ir/vector/styles/main/main_mobile_style.json?fresh=true")
                                    , new Style.OnStyleLoaded() {
                                        @Override
                                        public void onStyleLoaded(@NonNull Style style) {
                                            mapStyle = style;
                                            // The location component needs the loaded style to
                                            // activate, so it is switched on only here.
                                            enableLocationComponent();
                                        }
                                    });
                            map.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                                @Override
                                public boolean onMapClick(@NonNull LatLng point) {
                                    // A tap places a pin only when none exists yet. To move the
                                    // pin, the user presses back to clear it or picks a search
                                    // result, which replaces it.
                                    if (mapStyle != null && mapStyle.getLayer(srcLayerId) == null)
                                        addSymbolSourceAndLayerToMap(point.getLatitude(), point.getLongitude());
                                    // Returning true consumes the tap, so other map click
                                    // listeners do not receive it.
                                    return true;
                                }
                            });
                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public boolean onMapLongClick(@NonNull LatLng point) {
                                    Toast.makeText(
                                            getBaseContext(),
                                            "Long Click\n" + "point: " + point.getLatitude() + "," + point.getLongitude(),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    // Returning false leaves the long click unconsumed, so it
                                    // still reaches the map's other handlers.
                                    return false;
                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //endregion

        listView = findViewById(R.id.lsvSearchMap);
        RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(myLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_map, menu);

        //Retrieve the SearchView
        mSearch = menu.findItem(R.id.appSearchBar);
        // The menu's action view is the AndroidX SearchView, which is why the cast uses that
        // class.
        mSearchView = (SearchView) mSearch.getActionView(); //Using AndroidX
        mSearchView.setQueryHint("Search");
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(true);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A query of one character is not sent; it only hides a result list that is
                // already open.
                if (s.length() > 1)
                    SearchPlace(s);
                else {
                    if (listView.getVisibility() == View.VISIBLE)
                        listView.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone triggers nothing; searches run only when the query is submitted.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Turns an autocomplete response into its "value" array items, one JSONObject per result in
     * server order. It returns null when the body is not JSON or lacks that array, and an empty
     * list when the array is empty.
     */
    List<JSONObject> getDestGeometryObject(String response) {
        try {
            JSONObject jsnobject = new JSONObject(response);
            List<JSONObject> list_temp = new ArrayList<>();
            JSONArray jsonArray = jsnobject.getJSONArray("value");
            for (int i = 0; i < jsonArray.length(); i++) {
                list_temp.add(jsonArray.getJSONObject(i));
            }
            return list_temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a reverse-geocoding response, copies its address parts into this activity's fields
     * and returns the whole object. It returns null when parsing fails.
     */
    JSONObject getReverseDestGeometryObject(String response) {
        try {
            JSONObject jsnobject = new JSONObject(response);
            // fails the parse when the response has no geometry, before any field changes; a
            // missing key leaves its field empty rather than the previous point's value
            jsnobject.getJSONObject("geom");
            // location keeps the full response as text, which CloseMapSearch passes on in the
            // result.
            this.location = jsnobject.toString();
            this.address = jsnobject.optString("address");
            this.postal_address = jsnobject.optString("postal_address");
            this.address_compact = jsnobject.optString("address_compact");
            this.primary = jsnobject.optString("primary");
            this.name = jsnobject.optString("name");
            this.poi = jsnobject.optString("poi");
            this.country = jsnobject.optString("country");
            this.province = jsnobject.optString("province");
            this.county = jsnobject.optString("county");
            this.district = jsnobject.optString("district");
            this.rural_district = jsnobject.optString("rural_district");
            this.city = jsnobject.optString("city");
            this.village = jsnobject.optString("village");
            this.region = jsnobject.optString("region");
            this.neighbourhood = jsnobject.optString("neighbourhood");
            this.last = jsnobject.optString("last");
            this.plaque = jsnobject.optString("plaque");
            this.postal_code = jsnobject.optString("postal_code");

            return jsnobject;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the device position on the map only when location permission is already granted;
     * without it this method does nothing. The component is activated against the loaded style
     * with a red accuracy circle at low alpha.
     */
    private void enableLocationComponent() {
        if (PermissionsManager.areLocationPermissionsGranted(this.getBaseContext())) {

            LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(this.getBaseContext())
                    .elevation(5)
                    .accuracyAlpha(.1f)
                    .accuracyColor(Color.RED)
                    .build();

            LocationComponent locationComponent = this.map.getLocationComponent();
            locationComponent
                    .activateLocationComponent(LocationComponentActivationOptions
                            .builder(this.getBaseContext(), mapStyle)
                            .locationComponentOptions(customLocationComponentOptions)
                            .build());
            // With location services on, the position is drawn and followed by the camera. With
            // them off, the else branch requests permission and moves the camera only if the
            // component is already active.
            boolean gpsIsEnable = isLocationEnabled();
            if (gpsIsEnable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6.0 and later need a runtime grant. This repeats the check above and
                    // returns when neither fine nor coarse location is granted.
                    if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                            (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        return;
                    }
                    if (locationComponent != null)
                        locationComponent.setLocationComponentEnabled(true);
                }


                // The camera follows the GPS fix and keeps north up.
                locationComponent.setCameraMode(CameraMode.TRACKING_GPS_NORTH);
                locationComponent.setRenderMode(RenderMode.NORMAL);

                locationComponent.addOnLocationClickListener(new OnLocationClickListener() {
                    @Override
                    public void onLocationComponentClick() {
                    }
                });
            } else {
                // On a grant, the listener calls this method again, so the whole setup runs once
                // more. A denial shows a message over the map.
                PermissionsManager permissionsManager = new PermissionsManager(new PermissionsListener() {

                    @Override
                    public void onExplanationNeeded(List<String> permissionsToExplain) {
                    }

                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted)
                            enableLocationComponent();
                        else {
                            new CommonActivity(ctx).showMessage(mapView, getString(R.string.permission_denied));
                        }
                    }
                });
                permissionsManager.requestLocationPermissions(this);
                // Moves the camera to the last known fix at sampleZoom, but only when the
                // component is both activated and enabled.
                if (map != null && map.getLocationComponent() != null && map.getLocationComponent().isLocationComponentActivated() && map.getLocationComponent().isLocationComponentEnabled()) {
                    LatLng myLatLng = new LatLng();
                    myLatLng.setLatitude(map.getLocationComponent().getLastKnownLocation().getLatitude());
                    myLatLng.setLongitude(map.getLocationComponent().getLastKnownLocation().getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, this.sampleZoom));
                }
            }
        }
    }

    /**
     * From Android 9, this asks LocationManager directly. Earlier versions read the LOCATION_MODE
     * secure setting and treat a missing value as off.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    /**
     * Replaces the pin with one at lat and lng and starts the address lookup for it. Tap handlers
     * and search rows both call it from the UI thread.
     */
    private void addSymbolSourceAndLayerToMap(Double lat, Double lng) {
        boolean hasInternet = new CommonActivity(ctx).hasInternetAccess();
        if (!hasInternet)
            new CommonActivity(ctx).checkInternetConnection(mapView);
        if (mapStyle != null) {
            // Clearing the old source, layer and image first keeps the ids free. A style rejects a
            // second source or layer whose id is already in use.
            mapStyle.removeSource(srcId);
            mapStyle.removeLayer(srcLayerId);
            mapStyle.removeImage(srcImageId);
        }

        List<Feature> symbolLayerIconFeatureList = new ArrayList<>();
        // GeoJSON points take longitude first, so lng is passed before lat.
        symbolLayerIconFeatureList.add(Feature.fromGeometry(Point.fromLngLat(lng, lat)));
        FeatureCollection featureCollection = FeatureCollection.fromFeatures(symbolLayerIconFeatureList);

        // Each call creates a new LatLng object, so even a pin at the same spot counts as new for
        // the reference check below.
        src = new LatLng(lat, lng);
        // The address is looked up on its own thread. Once it has come, and the pin is still this
        // one, the button that confirms the pin shows.
        LatLng asked = src;
        new Thread(() -> {
            // getAddressFromLatLng blocks until its request ends, which is why it runs off the UI
            // thread.
            JSONObject found = getAddressFromLatLng(lat, lng);
            runOnUiThread(() -> {
                // A lookup that finishes after another pin was placed, or after back set src to
                // null, is dropped here.
                if (src != asked) return;
                srcObject = found;
                frSearchMap.setVisibility(View.VISIBLE);
            });
        }).start();

        GeoJsonSource geoJsonSource = new GeoJsonSource(srcId, featureCollection);

        if (mapStyle != null) {
            // This repeats the removal above; the add that follows needs the id to be free.
            mapStyle.removeSource(geoJsonSource.getId());
            mapStyle.addSource(geoJsonSource);
            // The pin drawable is registered under srcImageId, which the layer's iconImage refers
            // to.
            Bitmap myPin = BitmapFactory.decodeResource(this.getResources(), R.drawable.pin);
            mapStyle.addImage(srcImageId, myPin);

        }

        // The layer is added last, after its source and image exist in the style.
        SymbolLayer symbolLayer = new SymbolLayer(srcLayerId, srcId);
        symbolLayer.withProperties(
                PropertyFactory.iconImage(srcImageId),
                PropertyFactory.iconSize(1f),
                PropertyFactory.iconOpacity(1.0f),
                PropertyFactory.textColor("#ff5252")
        );

        if (mapStyle != null)
            mapStyle.addLayer(symbolLayer);
    }

    /**
     * Calls map.ir's reverse endpoint with the API key header and returns the parsed object, or
     * null when the request or the parse fails. The work runs on a fresh single-thread executor,
     * and future.get() makes the caller wait for the whole request.
     */
    public JSONObject getAddressFromLatLng(Double lat, Double lng) {

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<JSONObject> future = executor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    String apiKey = MapDialog.this.getString(R.string.apiKey);

                    // String.valueOf prints the doubles in Java's default form; for example, 35.7
                    // and 51.4 give lat=35.7&lon=51.4.
                    String url = "https://map.ir/reverse?lat=" + String.valueOf(lat) + "&lon=" + String.valueOf(lng);

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .addHeader("x-api-key", apiKey)
                            .url(url)
                            .get()
                            .build();

                    try (Response response = client.newCall(request).execute()) {
                        // The body is read as a string once, and try-with-resources closes the
                        // response afterwards.
                        String strb = response.body().string();
                        return getReverseDestGeometryObject(strb);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    return null;
                }
            });

            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs an autocomplete search for the text and shows the results in the list. Picking a row
     * moves the camera there and replaces the pin.
     */
    public void SearchPlace(final String search) {
        // The search request runs on its own thread, and what it shows goes back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blank or whitespace-only text becomes null and only shows a toast.
                    String srchString = (search != null && search.length() > 0 && !search.trim().isEmpty()) ? String.valueOf(search) : null;
                    if (srchString == null) {
                        runOnUiThread(() -> Toast.makeText(ctx, "Please type a place", Toast.LENGTH_LONG).show());
                        return;
                    } else {
                        try {
                            String apiKey = MapDialog.this.getString(R.string.apiKey);

                            // The text is URL-encoded as UTF-8, so spaces and non-Latin letters
                            // reach the server intact.
                            String url = "https://map.ir/search/v2/autocomplete?text=" + URLEncoder.encode(srchString, "UTF-8") + "&$select=poi, neighborhood";
                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .addHeader("x-api-key", apiKey)
                                    .url(url)
                                    .get()
                                    .build();

                            try (Response response = client.newCall(request).execute()) {
                                String strb = response.body().string();
                                List<JSONObject> lstObj = getDestGeometryObject(strb);
                                // The adapter is built on this worker thread but is attached only
                                // on the UI thread below. Each row click reads its coordinates
                                // back from the row's lat and lng text views.
                                adapter = new CustomSearchAdapter(ctx, lstObj, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The row text must parse as numbers, or Double.valueOf
                                        // throws inside the click.
                                        Double lat = Double.valueOf(((TextView) v.findViewById(R.id.txtPlaceLat)).getText().toString());
                                        Double lng = Double.valueOf(((TextView) v.findViewById(R.id.txtPlaceLng)).getText().toString());
                                        listView.setVisibility(View.GONE);
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), sampleZoom));
                                        // Calling this directly skips the tap handler's one-pin
                                        // check, so a search result replaces any pin already on
                                        // the map.
                                        addSymbolSourceAndLayerToMap(lat, lng);
                                    }
                                });
                                runOnUiThread(() -> {
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Confirm action from the layout: it returns the pin's coordinates and address fields, then
     * closes. It reads src, so it must only run while a pin is set.
     */
    public void CloseMapSearch(View v) {
        Intent intent = new Intent();
        intent.putExtra("lat", src.getLatitude());
        intent.putExtra("lng", src.getLongitude());
        intent.putExtra("postal_address", postal_address);
        intent.putExtra("address_compact", address_compact);
        intent.putExtra("country", country);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("name", name);
        intent.putExtra("location", location);
        // The result code is 2 rather than RESULT_OK. lat and lng are doubles; the other extras
        // are strings that may be null or empty.
        setResult(2, intent);
        finish();
    }

    @Override public void onBackPressed() {

        // Back steps out in order: an open result list closes first, then a placed pin is cleared,
        // and only when neither applies does the activity leave.
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            mSearchView.onActionViewCollapsed();
        } else {
            if (mapStyle != null && mapStyle.getLayer(srcLayerId) != null) {
                mSearchView.onActionViewCollapsed();
                listView.setVisibility(View.GONE);
                src = null;
                srcObject = null;
                // Only the layer is removed here. The source and image stay until the next pin
                // replaces them, and removing the layer lets map taps place a pin again.
                mapStyle.removeLayer(srcLayerId);
                frSearchMap.setVisibility(View.INVISIBLE);
                return;
            }
            super.onBackPressed();
        }
    }

}
