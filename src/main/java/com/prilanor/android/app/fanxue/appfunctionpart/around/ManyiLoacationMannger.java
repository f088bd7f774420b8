/*
 * start registers this object for network-provider updates delivered on the main looper. The first
 * onLocationChanged calls stop and moves reverse geocoding to a new thread, which hands its result
 * to deliver; deliver posts it back to the main handler for the listener. The owner can call stop
 * to cancel before a fix arrives. The listener is read only when the posted task runs, so it has
 * to be set before delivery, not before start.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位：由系统 LocationManager 取网络定位，再用 Geocoder 反查城市和地址，结果在主线程回调。
 * 只回调第一次定位的结果，之后停止定位；scanSpan 为定位到之前两次尝试的间隔（毫秒）。
 * 拿不到定位或查不到城市时回调 null。
 */
public class ManyiLoacationMannger implements LocationListener {

    public interface OnLocationReceivedListener {
        void onReceiveLocation(ManyiLocation location);
    }

    private final Context context;
    private final int scanSpan;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private OnLocationReceivedListener listener;

    public ManyiLoacationMannger(Context context, int scanSpan) {
        // The application context is kept so that this object, which outlives the request, holds
        // no activity.
        this.context = context.getApplicationContext();
        this.scanSpan = scanSpan;
    }

    public void setOnLocationReceivedListener(OnLocationReceivedListener listener) {
        this.listener = listener;
    }

    public void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // scanSpan is the minimum time between updates and the minimum distance is 0, so any
            // movement qualifies.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, scanSpan, 0, this,
                    Looper.getMainLooper());
        } catch (RuntimeException e) {
            // 没有网络定位或没有定位权限
            deliver(null);
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Updates are removed before geocoding so the provider stops sending further fixes.
        stop();
        // Geocoder 会访问网络，放到子线程
        new Thread() {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> list = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // A result without a locality counts as a failure, so any ManyiLocation
                    // delivered has a city.
                    if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
                        address = list.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed lookup and an exception both end in deliver(null), so the listener is
                // still called.
                deliver(address == null ? null : new ManyiLocation(location, address));
            }
        }.start();
    }

    private void deliver(final ManyiLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
