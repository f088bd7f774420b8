/*
 * Wraps ViewPager touch handling so that an exception while intercepting or handling a touch event
 * is swallowed and the event is treated as not handled.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows exceptions thrown while handling touch events.
 */
public class CatchFingleCrashViewPager extends ViewPager {
	public CatchFingleCrashViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatchFingleCrashViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// On an exception the method returns false, so the touch is not intercepted and stays with
		// the child views.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On an exception the method returns false, reporting the event as not consumed.
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
		}
		return false;
	}
}
