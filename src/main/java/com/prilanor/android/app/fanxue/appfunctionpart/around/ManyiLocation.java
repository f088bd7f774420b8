/*
 * Wraps a Location and the Address reverse-geocoded from it, and reads each value from one of the
 * two when asked. The constructor is package-private, so only code in this package builds it, and
 * ManyiLoacationMannger passes only an address whose locality is set.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import android.location.Address;
import android.location.Location;

/**
 * 一次定位结果：坐标、精度，以及由坐标反查出的城市和详细地址
 */
public class ManyiLocation {
    private final Location location;
    private final Address address;

    ManyiLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** 定位精度，单位米 */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** 城市名，如“深圳市” */
    public String getCity() {
        return address.getLocality();
    }

    public String getAddress() {
        return address.getAddressLine(0);
    }
}
