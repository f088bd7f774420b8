// Stand-in for the Baidu search SDK's reverse-geocoding result (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    LatLng location;
    String address;
    AddressComponent addressDetail;

    public static class AddressComponent {
        public String city;
    }

    /** The point asked about. */
    public LatLng getLocation() {
        return location;
    }

    /** The nearest known place's name. */
    public String getAddress() {
        return address;
    }

    /** city: the nearest known place's city. */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
