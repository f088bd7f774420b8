// Stand-in for the Baidu map SDK's map status (com.baidu.mapapi.map.MapStatus): zoom level and centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final float zoom;
    public final LatLng target;

    MapStatus(float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    public static class Builder {
        private float zoom = 12;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Without a target the map keeps its centre when the status is applied. */
        public MapStatus build() {
            return new MapStatus(zoom, null);
        }
    }
}
