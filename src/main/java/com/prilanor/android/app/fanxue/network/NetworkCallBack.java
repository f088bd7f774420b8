/*
 * Result callbacks; onFailed receives either the parsed body or null.
 */
package com.prilanor.android.app.fanxue.network;

public interface NetworkCallBack<T> {
	public void onSuccess(T t);
	public void onFailed(Object t);
}
