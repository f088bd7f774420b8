// Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor). Nothing is drawn: it keeps
// the view or drawable resource it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final View view;
    private final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }

    public View getView() {
        return view;
    }

    public int getResourceId() {
        return resourceId;
    }
}
