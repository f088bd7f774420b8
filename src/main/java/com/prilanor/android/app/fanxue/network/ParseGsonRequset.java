/*
 * A Volley request that decodes the response body as text and maps it with fastjson onto the class
 * given at construction. The parsed object then reaches the listener through BaseRequest. The
 * URL-only constructor makes a GET, and the other constructor accepts any method. Both
 * constructors go through a private one that logs the URL when logging is enabled.
 */
package com.prilanor.android.app.fanxue.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class ParseGsonRequset<T> extends BaseRequest<T> {

	public ParseGsonRequset(String url, Class<T> mClass,
			Response.Listener<T> mListener,
			Response.ErrorListener errorListener) {
		this(Method.GET, url, mClass, mListener, errorListener);
	}

	public ParseGsonRequset(int method, String url, Class<T> mClass,
			Response.Listener<T> mListener,
			Response.ErrorListener errorListener) {
		this(method, url, errorListener);
		this.mClass = mClass;
		this.mListener = mListener;
	}

	private ParseGsonRequset(int method, String url,
			Response.ErrorListener listener) {
		super(method, url, listener);
		NetWorkHelper.getInstance().printLogInfo(url);
	}

	@Override
	public String getUrl() {
		return super.getUrl();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> t = null;
		String jsonString = null;
		try {
			// If the charset is unsupported, jsonString stays null, and the isEmpty check below
			// turns that into a ServerError.
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetWorkHelper.getInstance().printLogInfo(jsonString);
		NetWorkHelper.getInstance().printLogInfo(
				"response.statusCode=" + response.statusCode);
		NetWorkHelper.getInstance().printLogInfo("data=" + jsonString);
		if (response.statusCode >= 200 && response.statusCode < 300
				&& !TextUtils.isEmpty(jsonString)) {
			// A fastjson syntax error is not caught in this method and propagates out of
			// parseNetworkResponse.
			T result = JSON.parseObject(jsonString, mClass);
			if (result != null) {
				// The cache entry comes from the response headers, so Volley can cache the parsed
				// result as the server's headers allow.
				t = Response.success(result,
						HttpHeaderParser.parseCacheHeaders(response));
			} else {
				NetWorkHelper.getInstance().printLogInfo("parse result failed!!");
				t = Response.error(new ParseError(response));
			}
		} else {
			NetWorkHelper.getInstance().printLogInfo("net error!!date="+jsonString);
			t = Response.error(new ServerError(response));
		}
		return t;
	}
}
