// Stand-in for the Baidu map SDK's launcher of the Baidu map app (com.baidu.mapapi.utils.route.BaiduMapRoutePlan).
// The Baidu map app is not here, so opening a route always fails with an exception, which the caller catches.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {

    public static boolean openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        throw new IllegalStateException("Baidu map app is not installed");
    }
}
