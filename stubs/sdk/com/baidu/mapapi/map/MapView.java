// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView). No renderer: a plain FrameLayout holding a
// plain map surface (child 0) and a logo (child 1, as in the SDK), whose touches pan the stand-in map (see BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View logo = new View(context);
        logo.setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
        addView(logo, new LayoutParams(60, 20, Gravity.BOTTOM | Gravity.LEFT));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The SDK reports the map loaded once it has drawn; here, on the next main-loop turn after attaching.
        post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touch(event);
        return true;
    }
}
