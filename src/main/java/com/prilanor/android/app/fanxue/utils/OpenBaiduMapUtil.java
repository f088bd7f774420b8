/*
 * Opens an installed map app at a location given as a "longitude,latitude" string. goMapApp checks
 * that string and looks up installed packages with isAvailable, preferring Baidu Maps over AMap.
 * It asks for confirmation through DialogUtils.twoButtonShow and builds and starts the
 * app-specific intent only when the left button is pressed. A bad location, or neither app
 * installed, ends in a toast. openBaiduMap instead asks the Baidu SDK for a transit route from
 * given start coordinates to the target, naming the start after the application's stored address.
 */
package com.prilanor.android.app.fanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开另外功能的工具类
 */
public class OpenBaiduMapUtil {
    public static void goMapApp(final Context context, final String lbs, final String address) {


        // A null or empty location shows the "no location" toast and stops.
        if (TextUtils.isEmpty(lbs)) {
            ToastUtil.showToast(context, R.string.no_lbs_for_this_address);
            return;
        }
        LogUtil.printLogI("lbs:" + lbs);
        // Example: "116.40,39.91" splits into two parts; "116.40" or "1,2,3" give one or three and
        // are rejected.
        String[] lbsLocation = lbs.split(",");
        if (lbsLocation.length != 2) {
            ToastUtil.showToast(context, R.string.no_lbs_for_this_address);
            return;
        }
        // lbs 的格式为 "经度,纬度"
        double hopeLatitude = -1.0;
        // Both stay at -1.0 if parsing fails, so the negative check below also catches unparsable
        // text.
        double hopeLongitude = -1.0;
        try {
            // The second part is the latitude and the first the longitude, matching the
            // "longitude,latitude" order.
            hopeLatitude = Double.parseDouble(lbsLocation[1]);
            hopeLongitude = Double.parseDouble(lbsLocation[0]);
        } catch (final Exception e) {

        }
        // Any negative coordinate is treated as missing, so "116.40,-33.40" is rejected the same
        // way as unparsable input.
        if(hopeLatitude<0d||hopeLongitude<0d){
            ToastUtil.showToast(context, R.string.no_lbs_for_this_address);
            return;
        }
        // Final copies are needed because the anonymous click listeners below read them.
        final double targetLatitude = hopeLatitude;
        final double targetLongitude = hopeLongitude;

        // Baidu Maps wins when installed; AMap is only checked when Baidu Maps is absent.
        if (isAvailable(context, "com.baidu.BaiduMap")) {//传入指定应用包名
            // The left button launches the map; the right listener is null.
            DialogUtils.twoButtonShow(context, context.getResources().getString(R.string.confirm_goto_map), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The geo: URI puts latitude before longitude and uses the address as the
                    // search query.
                    Uri mUri = Uri.parse("geo:" + targetLatitude + "," + targetLongitude +     "?q=" + Uri.encode(address));
                    try {
                        // The intent: string is parsed into an Intent aimed at the Baidu Maps
                        // package, with a marker at the target and the address as its content.
                        Intent intent = Intent.getIntent("intent://map/marker?location=" + targetLatitude + "," + targetLongitude + "&title=我的位置&content=" + Uri.encode(address) + "&src="+context.getResources().getString(R.string.app_name)+"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        // setData replaces the data parsed from the intent string with the geo:
                        // URI, while the package from that string is kept.
                        intent.setData(mUri);
                        // The push window passes the application context, which can only start a new task.
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }, null);


        } else if (isAvailable(context, "com.autonavi.minimap")) {
            DialogUtils.twoButtonShow(context, context.getResources().getString(R.string.confirm_goto_map), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The AMap URI passes the app name, the encoded address as the point name,
                        // and the latitude and longitude as separate parameters.
                        Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + context.getResources().getString(R.string.app_name) + "&poiname=" + Uri.encode(address) + "&lat=" + targetLatitude + "&lon=" + targetLongitude + "&dev=0");
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Only URISyntaxException is caught, so a failure while starting the
                        // Activity itself is not handled here.
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }, null);

        } else {
            // Neither map package is installed, so only a toast is shown.
            ToastUtil.showToast(context, R.string.no_baidumap_app);
        }
    }


    private static void openBaiduMap(final Context context, final double currentLatitude,
                                     final double currentLongitude, final double targetLatitude, final double targetLongitude, final String address) {
        // Unlike goMapApp, this path has no confirmation dialog and goes straight to the route
        // request.
        if (isAvailable(context.getApplicationContext(), "com.baidu.BaiduMap")) {//传入指定应用包名
            double mLat1 = currentLatitude;// 我的定位纬度
            double mLon1 = currentLongitude;// 我的定位经度
            double mLat2 = targetLatitude;// 目标点纬度
            double mLon2 = targetLongitude;// 目标点经度
            LatLng pt_start, pt_end;
            pt_start = new LatLng(mLat1, mLon1);
            pt_end = new LatLng(mLat2, mLon2);
            String endName, startName;
            endName = "";
            startName = "";
            if (!TextUtils.isEmpty(address))
                endName = address;

            // The start name falls back to "" when the application has no stored address; the end
            // name is likewise "" without an address.
            if (!TextUtils.isEmpty(FXApplication.getInstance().getAddress())) {
                startName = FXApplication.getInstance().getAddress();
            }
            LogUtil.printLogI("startName=" + startName);
            LogUtil.printLogI("endName=" + endName);
            LogUtil.printLogI("mLat1=" + mLat1);
            LogUtil.printLogI("mLon1=" + mLon1);
            LogUtil.printLogI("mLat2=" + mLat2);
            LogUtil.printLogI("mLon2=" + mLon2);
            // Both points go into the SDK's route options, with the start and end names and the
            // bus_no_subway transit strategy.
            RouteParaOption para = new RouteParaOption().startPoint(pt_start).startName(startName).endPoint(pt_end)
                    .endName(endName).busStrategyType(RouteParaOption.EBusStrategyType.bus_no_subway);
            try {
                // Any exception from the SDK call becomes the same "no Baidu Maps" toast as a
                // missing app.
                BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context.getApplicationContext());
            } catch (final Exception e) {
                ToastUtil.showToast(context.getApplicationContext(), R.string.no_baidumap_app);
                e.printStackTrace();
            }
        } else {// 未安装
            ToastUtil.showToast(context.getApplicationContext(), R.string.no_baidumap_app);
        }
    }

    public static boolean isAvailable(final Context context, final String packageName) {
        final android.content.pm.PackageManager packageManager = context.getPackageManager();
        // Flag 0 requests basic package info, which is enough to read each package name.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        // A null package list leaves the name list empty, so the method returns false.
        if (packageInfos != null)
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        // A linear search of the collected names; the result is true only for an exact match of
        // the package name.
        return packageNames.contains(packageName);
    }
}
