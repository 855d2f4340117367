// Stand-in for Mapbox's MapView (the SDK needs native code): a plain view with no map tiles; it draws the markers of the style and turns taps into map clicks at a LatLng around the camera.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    // Web Mercator world width at zoom 0, in dp, as Mapbox uses.
    private static final double TILE_SIZE = 512;

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapboxMap mapboxMap;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
    }

    /** Creates the map; callbacks given to getMapAsync before or after run on the next turn of the main looper. */
    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap(this);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) getMapAsync(callback);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapboxMap == null) pendingCallbacks.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapboxMap));
    }

    private double worldSize() {
        return TILE_SIZE * getResources().getDisplayMetrics().density * Math.pow(2, mapboxMap.getCameraPosition().zoom);
    }

    private double[] toWorld(double lat, double lng) {
        double ws = worldSize();
        double sin = Math.sin(Math.toRadians(lat));
        return new double[]{(lng + 180) / 360 * ws, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * ws};
    }

    /** The LatLng under a point of this view, with the camera target at the view's centre. */
    LatLng fromScreenLocation(float x, float y) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double[] centre = toWorld(camera.target.getLatitude(), camera.target.getLongitude());
        double ws = worldSize();
        double wx = centre[0] + x - getWidth() / 2.0, wy = centre[1] + y - getHeight() / 2.0;
        double lng = wx / ws * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / ws))));
        return new LatLng(lat, lng);
    }

    private float[] toScreenLocation(double lat, double lng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double[] centre = toWorld(camera.target.getLatitude(), camera.target.getLongitude());
        double[] p = toWorld(lat, lng);
        return new float[]{(float) (p[0] - centre[0] + getWidth() / 2.0), (float) (p[1] - centre[1] + getHeight() / 2.0)};
    }

    // A tap is a click; a touch held for the long-press timeout is a long click; a drag is neither.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapboxMap == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) return true;
            LatLng point = fromScreenLocation(event.getX(), event.getY());
            if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout())
                mapboxMap.onLongClick(point);
            else
                mapboxMap.onClick(point);
        }
        return true;
    }

    // Each symbol layer shows its icon image (or a dot) at the points of its GeoJSON source.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Style style = mapboxMap == null ? null : mapboxMap.getStyle();
        if (style == null || !style.isFullyLoaded()) return;
        paint.setColor(Color.RED);
        for (Layer layer : style.getLayers()) {
            if (!(layer instanceof SymbolLayer)) continue;
            SymbolLayer symbols = (SymbolLayer) layer;
            Source source = style.getSource(symbols.getSourceId());
            if (!(source instanceof GeoJsonSource) || ((GeoJsonSource) source).getFeatureCollection().features() == null) continue;
            Bitmap icon = symbols.getIconImage() == null ? null : style.getImage(symbols.getIconImage().value);
            for (Feature feature : ((GeoJsonSource) source).getFeatureCollection().features()) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point point = (Point) feature.geometry();
                float[] xy = toScreenLocation(point.latitude(), point.longitude());
                if (icon != null) canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight(), null);
                else canvas.drawCircle(xy[0], xy[1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
