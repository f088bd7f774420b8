/*
 * The constructor reads the bar sizes once into a SystemBarConfig, then builds a hidden View as
 * tall as the status bar and adds it to the window's decor view, pinned to the top.
 * setStatusBarTintEnabled and setStatusBarTintColor change only that view's visibility and
 * background. getConfig exposes the measured heights for laying out content insets.
 */
package com.prilanor.android.app.fanxue.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在状态栏下面铺一块着色的 View（默认隐藏），并提供状态栏高度。
 */
public class SystemBarTintManager {

    private final SystemBarConfig mConfig;

    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mConfig = new SystemBarConfig(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        // The decor view is a FrameLayout, so FrameLayout params with TOP gravity put the strip at
        // the top edge, and adding it last draws it over the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    public static class SystemBarConfig {

        private final int mStatusBarHeight;

        private final int mActionBarHeight;

        private SystemBarConfig(Context context) {
            Resources res = context.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // The framework dimen is looked up by name; if it is not found the height is 0 and the
            // strip has no height.
            mStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
            TypedValue tv = new TypedValue();
            mActionBarHeight = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                    ? TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics()) : 0;
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        /** 内容顶部要让出的高度：状态栏，withActionBar 时再加上 ActionBar */
        public int getPixelInsetTop(boolean withActionBar) {
            // For example, a 72 px status bar and a 168 px action bar give 240 with the action bar
            // and 72 without.
            return mStatusBarHeight + (withActionBar ? mActionBarHeight : 0);
        }
    }
}
