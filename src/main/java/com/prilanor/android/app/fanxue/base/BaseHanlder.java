/*
 * A Handler that holds its referent only weakly, so subclasses read mRefrence.get() and must
 * handle null.
 */
package com.prilanor.android.app.fanxue.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 用来处理Handler导致的内存泄漏
 *
 */
public class BaseHanlder<T> extends Handler {

	public WeakReference<T> mRefrence;
	
	public BaseHanlder(T referent) {
		this.mRefrence = new WeakReference<T>(referent);
	}

}
