/*
 * Extends a scroll view that reports scroll positions, adding a bottom callback that is checked
 * after every scroll change.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

/**
 * An ObservableScrollView that also tells a listener when it has been scrolled to the bottom.
 */
public class MyObservableScrollView extends ObservableScrollView {
    private OnBottomListener mOnBottomListener;

    public MyObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomListener(OnBottomListener onBottomListener) {
        mOnBottomListener = onBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t != oldt skips purely horizontal changes. canScrollVertically(1) is false once no
        // further downward scroll is possible, so onBottom fires on every vertical change that
        // ends at the bottom, which can happen repeatedly.
        if (mOnBottomListener != null && t != oldt && !canScrollVertically(1)) {
            mOnBottomListener.onBottom();
        }
    }

    public interface OnBottomListener {
        void onBottom();
    }
}
