// Stand-in for the Baidu map SDK's screen/map projection (com.baidu.mapapi.map.Projection): a flat projection around
// the map centre, with the pixel size of a 256-pixel-tile web map at the current zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    /** point is in the map view's pixels; the view's middle is the map centre. */
    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double degPerPx = 360.0 / (256 * Math.pow(2, status.zoom));
        double lng = status.target.longitude + (point.x - map.view.getWidth() / 2.0) * degPerPx;
        double lat = status.target.latitude
                - (point.y - map.view.getHeight() / 2.0) * degPerPx * Math.cos(Math.toRadians(status.target.latitude));
        return new LatLng(lat, lng);
    }
}
