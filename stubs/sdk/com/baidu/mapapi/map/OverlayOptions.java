// Stand-in for the Baidu map SDK's base of overlay options (com.baidu.mapapi.map.OverlayOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Marker newMarker();
}
