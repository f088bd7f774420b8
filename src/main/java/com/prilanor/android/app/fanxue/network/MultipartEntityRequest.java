/*
 * A POST request that sends text fields and files as one multipart body and maps the JSON reply
 * onto the requested class with fastjson. Callers set the text and file maps and then submit. When
 * the body is requested, the parts are added to the builder, and the entity is built and
 * serialized. That built entity also supplies the Content-Type header, including its boundary.
 * Replies follow the same status and parse rules as ParseGsonRequset, except that any exception
 * while parsing is reported as a ServerError.
 */
package com.prilanor.android.app.fanxue.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartEntityRequest<T> extends BaseRequest<T> {
	private HttpEntity httpentity;
	private Map<String, String> mStringPart;
	private Map<String, File> mFileParts;
	private MultipartEntityBuilder entityBuilder;

	/**
	 * Creates the builder first, because the public constructor sets its mode and getBody adds
	 * parts to it.
	 */
	private MultipartEntityRequest(int method, String url,
			Response.ErrorListener listener) {
		super(method, url, listener);
		entityBuilder = MultipartEntityBuilder.create();
		NetWorkHelper.getInstance().printLogInfo(url);
	}

	public MultipartEntityRequest(String url, Class<T> mClass,
			Response.Listener<T> mListener, Response.ErrorListener listener) {
		this(Method.POST, url, listener);
		this.mListener = mListener;
		this.mClass = mClass;
		// The mode is set before any part is added, since parts are added only in getBody.
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			NetWorkHelper.getInstance().printLogInfo(jsonString);
			// Only a 2xx status with non-empty text is parsed; e.g. a 204 with an empty body
			// becomes a ServerError, as does a 500.
			if (response.statusCode >= 200 && response.statusCode < 300
					&& !TextUtils.isEmpty(jsonString)) {
				T t = JSON.parseObject(jsonString, mClass);
				if (t != null) {
					NetWorkHelper.getInstance().printLogInfo(
							"parse result success!!");
					result = Response.success(t,
							HttpHeaderParser.parseCacheHeaders(response));
				} else {
					NetWorkHelper.getInstance().printLogInfo(
							"parse result failed!!");
					result = Response.error(new ParseError(response));
				}
			} else {
				NetWorkHelper.getInstance().printLogInfo("net error!!");
				result = Response.error(new ServerError(response));
			}
		} catch (Exception e) {
			NetWorkHelper.getInstance().printLogInfo("net error!!");
			result = Response.error(new ServerError(response));
		}
		return result;
	}

	public void setStringBodyParam(Map<String, String> param) {
		this.mStringPart = param;
	}

	public void setFileBodyParam(Map<String, File> param) {
		this.mFileParts = param;

	}

	@Override
	public String getBodyContentType() {
		// Needs getBody to have run first: httpentity is null until the entity is built there, so
		// calling this earlier throws NullPointerException.
		return httpentity.getContentType().getValue();
	}

	private void buildMultipartEntity() {

		if (mStringPart != null && mStringPart.size() > 0) {
			// Each text value becomes a text/plain part encoded as UTF-8.
			ContentType contentType = ContentType.create("text/plain", "UTF-8");
			for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
				entityBuilder.addTextBody(entry.getKey(), entry.getValue(), contentType);
			}
		}

		if (mFileParts != null && mFileParts.size() > 0) {
			ContentType contentType = ContentType.create("image/*");
			for (Map.Entry<String, File> fileEntry : mFileParts.entrySet()) {
				entityBuilder.addBinaryBody(fileEntry.getKey(), fileEntry.getValue(),
						contentType, fileEntry.getValue().getName() + ".jpeg");
			}
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Parts are added only on the first call, while httpentity is still null. A later call
		// rebuilds the entity from the same builder without adding the parts again, so the same
		// body is sent.
		if (httpentity == null) {
			buildMultipartEntity();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			httpentity = entityBuilder.build();
			httpentity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			// An I/O failure while serializing is rethrown as AuthFailureError, the checked
			// exception getBody declares.
			throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
		}
		return bos.toByteArray();
	}

}
