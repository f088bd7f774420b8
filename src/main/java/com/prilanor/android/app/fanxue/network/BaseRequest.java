/*
 * Base for the app's Volley requests. Subclasses fill mListener and mClass. Callers may set params
 * and headers, and submit hands the request to the NetWorkHelper queue, with or without a tag.
 * When params or headers are null, Volley's defaults are used. When the listener is null, a parsed
 * response is dropped without notice.
 */
package com.prilanor.android.app.fanxue.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public abstract class BaseRequest<T>  extends Request<T> {
	protected Response.Listener<T> mListener;
	protected Class<T> mClass;
	protected Map<String, String> mParam;
	protected Map<String, String> mHeaders;

	public BaseRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}
	
	public void setHeader(Map<String, String> map){
		this.mHeaders=map;
	}

	public void setParameters(Map<String, String> map) {
		this.mParam = map;
	}

	/**
	 * The 60 s policy set here does not last: NetWorkHelper.addToRequestQueue then sets its own
	 * policy, a 30 s timeout with one retry.
	 */
	public void submit(String tag) {
		setRetryPolicy(new DefaultRetryPolicy(
				60000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		NetWorkHelper.getInstance().addToRequestQueue(this, tag);
	}

	public void submit() {
		setRetryPolicy(new DefaultRetryPolicy(
				60000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		NetWorkHelper.getInstance().addToRequestQueue(this);
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener!=null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mParam==null) {
			return super.getParams();
		}
		return mParam;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if (mHeaders==null) {
			return super.getHeaders();
		}
		return mHeaders;
	}
}
