// Stand-in for the Baidu map SDK's map status change (com.baidu.mapapi.map.MapStatusUpdate).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final Float zoom;
    private final LatLng target;

    MapStatusUpdate(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(zoom != null ? zoom : current.zoom, target != null ? target : current.target);
    }
}
