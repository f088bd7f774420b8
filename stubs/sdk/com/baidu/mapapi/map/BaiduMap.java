// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap). It draws nothing; it keeps what the
// app puts on it (markers, map status, my-location data) and calls the app's listeners. Tests read getMarkers() and
// tap a marker with clickMarker(Marker); dragging on the MapView pans the centre and calls the touch listener.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    final MapView view;
    // The SDK's default status: Beijing at zoom 12.
    private MapStatus status = new MapStatus(12, new LatLng(39.915, 116.404));
    // The app adds and clears markers from a worker thread too.
    private final List<Marker> markers = new ArrayList<Marker>();
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapTouchListener mapTouchListener;
    private float lastX, lastY;
    private boolean moved;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.newMarker();
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    /** Taps a marker: calls the app's OnMarkerClickListener, as the SDK does, and returns its answer. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void loaded() {
        if (mapLoadedCallback != null) {
            mapLoadedCallback.onMapLoaded();
        }
    }

    /** A drag pans the centre by the finger's movement; a touch without movement is a map click. */
    void touch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - lastX;
                float dy = e.getY() - lastY;
                if (dx != 0 || dy != 0) {
                    moved = true;
                    Point p = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
                    status = new MapStatus(status.zoom, getProjection().fromScreenLocation(p));
                }
                break;
        }
        lastX = e.getX();
        lastY = e.getY();
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !moved && mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
        }
    }
}
