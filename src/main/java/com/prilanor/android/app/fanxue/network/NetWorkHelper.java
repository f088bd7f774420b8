/*
 * Lazily created process-wide singleton that owns the Volley RequestQueue, cancels requests by tag
 * and writes optional log lines. init must run with a Context before any request is added, because
 * addToRequestQueue uses the queue without a null check. The queue's HTTP stack can send all
 * traffic to another host when a system property is set.
 */
package com.prilanor.android.app.fanxue.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class NetWorkHelper{
	private static final String TAG = "Volley";

	private RequestQueue mRequestQueue;
	private Context context;
	private boolean isWriteLog = false;
	private static NetWorkHelper netWorkHelper;

	private NetWorkHelper() {
		
	}

	/**
	 * The method is synchronized, so concurrent first calls create only one instance.
	 */
	public final static synchronized NetWorkHelper getInstance() {
		if (netWorkHelper == null) {
			netWorkHelper = new NetWorkHelper();
		}
		return netWorkHelper;
	}

	public NetWorkHelper init(Context context) {
		// Keeps the application context rather than the one passed in, so an Activity handed to
		// init is not held.
		this.context = context.getApplicationContext();
		// A repeated init keeps the first queue; only the stored context is replaced.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this.context, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					// The system property "fanxue.api.base" (e.g. http://127.0.0.1:8080), read per request,
					// replaces the scheme and host of every URL, keeping path and query; unset, URLs stay.
					String base = System.getProperty("fanxue.api.base");
					if (base == null || base.length() == 0)
						return originalUrl;
					int hostStart = originalUrl.indexOf("://") + 3;
					int rest = hostStart;
					while (rest < originalUrl.length() && "/?#".indexOf(originalUrl.charAt(rest)) < 0)
						rest++;
					return base.replaceAll("/+$", "") + originalUrl.substring(rest);
				}
			}));
		}
		return netWorkHelper;
	}

	public void cancelRequest(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		addToRequestQueue(req, true);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, true);
	}

	/**
	 * With setRetry true, any policy set earlier, such as the one from BaseRequest.submit, is
	 * replaced by a 30 s timeout with one retry.
	 */
	public <T> void addToRequestQueue(Request<T> req, boolean setRetry) {
		if (setRetry) {
			req.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
		// Throws NullPointerException if init has not created the queue yet.
		getRequestQueue().add(req);
	}

	public NetWorkHelper setWriteLogEnable(boolean isWrittingLogEnable) {
		this.isWriteLog = isWrittingLogEnable;
		return netWorkHelper;
	}

	public void printLogInfo(String msg) {
		printLogInfo(msg, null);
	}

	/**
	 * Logs at info level under the given tag, or under "Volley" when tag is null, and does nothing
	 * unless setWriteLogEnable(true) was called.
	 */
	public void printLogInfo(String msg, String tag) {
		if (isWriteLog) {
			Log.i((tag == null ? TAG : tag), msg + "");
		}
	}
}
