/*
 * Static helpers that sign each request with the current Unix time in seconds and its MD5 digest,
 * send it through Volley, and turn the outcome into NetworkCallBack calls. The GET helper appends
 * t and sig to the URL. The POST and multipart helpers put them into the parameter map instead. A
 * parsed body whose BaseModel status is 0 goes to onSuccess, and any other status goes to onFailed
 * with that body. A transport, HTTP or parse error reaches onFailed with null, so callers can tell
 * a server-reported failure from one with no usable reply.
 */
package com.prilanor.android.app.fanxue.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.utils.MD5Util;

import java.io.File;
import java.util.HashMap;

public class HttpRequestUtil {

	public static <T> void doHttpGet(String url,
			final Class<T> clazz, final NetworkCallBack<T> mCallBack) {
		
		// Appended with '&', so url must already carry a query string; e.g. at 1000 s the URL
		// gains &t=1000&sig= followed by the MD5 of the string "1000".
		String timeLine = System.currentTimeMillis() / 1000 + "";
		String md5Time = MD5Util.getMD5String(timeLine);
		StringBuilder builder = new StringBuilder(url);
		builder.append("&t=");
		builder.append(timeLine);
		builder.append("&sig=");
		builder.append(md5Time);
		
		ParseGsonRequset<T> parseGsonRequset = new ParseGsonRequset<T>(
				builder.toString(), clazz, new Response.Listener<T>() {

					@Override
					public void onResponse(T t) {
						// The cast requires clazz to be a BaseModel subclass, or a
						// ClassCastException is thrown here; exceptions thrown by the callbacks in
						// this helper propagate out of onResponse.
						BaseModel bm = (BaseModel) t;
						if (bm.status == 0 && mCallBack != null) {
							mCallBack.onSuccess(t);
						} else if (mCallBack != null) {
							mCallBack.onFailed(t);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						if (mCallBack != null) {
							try {
								mCallBack.onFailed(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		parseGsonRequset.submit();
	}

	// 普通的post请求，要求参数存在为HashMap,通过Json解析Bean
	public static final <T> void doHttpPostWithTimeLineMD5(String url,
			HashMap<String, String> param, final Class<T> clazz,
			final NetworkCallBack<T> mCallBack) {

		// A null map is replaced with an empty one; a non-null map is modified in place, since t
		// and sig are put into the caller's own HashMap.
		if (param == null) {
			param = new HashMap<String, String>();
		}
		String timeLine = System.currentTimeMillis() / 1000 + "";
		param.put("t", timeLine);
		// The same string put as t is the one hashed, so sig is always the MD5 of exactly the t
		// value sent.
		String md5Time = MD5Util.getMD5String(timeLine);
		param.put("sig", md5Time);

		LogUtil.printLogD("t:" + timeLine);
		LogUtil.printLogD("sig:" + md5Time);

		ParseGsonRequset<T> mParseGsonRequset = new ParseGsonRequset<T>(
				Request.Method.POST, url, clazz, new Response.Listener<T>() {
					@Override
					public void onResponse(T t) {
						BaseModel bm = (BaseModel) t;
						if (bm.status == 0 && mCallBack != null) {
							// Callback exceptions are caught and printed here so they do not
							// propagate out of the listener.
							try {
								mCallBack.onSuccess(t);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						} else if (mCallBack != null) {
							try {
								mCallBack.onFailed(t);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCallBack != null) {
							try {
								mCallBack.onFailed(null);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				});
		// The map is stored by reference, not copied, and BaseRequest.getParams returns it as the
		// form body.
		mParseGsonRequset.setParameters(param);
		mParseGsonRequset.submit();
	}

	// 普通的post请求，要求参数存在为HashMap,通过Json解析Bean
	public static final <T> void doHttpPostWithTimeLineMD5(String url,
			HashMap<String, String> param, final Class<T> clazz,
			final NetworkCallBack<T> mCallBack,String tag) {

		// Behaves like the untagged overload except for the final submit(tag), which lets
		// NetWorkHelper.cancelRequest with the same tag cancel the request.
		if (param == null) {
			param = new HashMap<String, String>();
		}
		String timeLine = System.currentTimeMillis() / 1000 + "";
		param.put("t", timeLine);
		String md5Time = MD5Util.getMD5String(timeLine);
		param.put("sig", md5Time);

		LogUtil.printLogD("t:" + timeLine);
		LogUtil.printLogD("sig:" + md5Time);

		ParseGsonRequset<T> mParseGsonRequset = new ParseGsonRequset<T>(
				Request.Method.POST, url, clazz, new Response.Listener<T>() {
					@Override
					public void onResponse(T t) {
						BaseModel bm = (BaseModel) t;
						if (bm.status == 0 && mCallBack != null) {
							try {
								mCallBack.onSuccess(t);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (mCallBack != null) {
							try {
								mCallBack.onFailed(t);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCallBack != null) {
							try {
								mCallBack.onFailed(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		mParseGsonRequset.setParameters(param);
		mParseGsonRequset.submit(tag);
	}

	// 带文件上传的multipart post请求
	public static <T> void doHttpWithFilesWithTimeLineMD5(String url,
			HashMap<String, File> filesMap, HashMap<String, String> param,
			final Class<T> clazz, final NetworkCallBack<T> mCallBack) {
		// Signs the text fields as the POST helpers do; t and sig then travel as text parts of the
		// multipart body next to the files.
		if (param == null) {
			param = new HashMap<String, String>();
		}
		String timeLine = System.currentTimeMillis() / 1000 + "";
		param.put("t", timeLine);
		String md5Time = MD5Util.getMD5String(timeLine);
		param.put("sig", md5Time);

		MultipartEntityRequest<T> multipartEntityRequest = new MultipartEntityRequest<T>(
				url, clazz, new Response.Listener<T>() {

					@Override
					public void onResponse(T t) {
						// As in doHttpGet, callback exceptions in this listener are not caught.
						BaseModel bm = (BaseModel) t;
						if (bm.status == 0 && mCallBack != null) {
							mCallBack.onSuccess(t);
						} else if (mCallBack != null) {
							mCallBack.onFailed(t);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCallBack != null) {
							try {
								mCallBack.onFailed(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		// Both maps are only stored at this point; MultipartEntityRequest turns them into parts
		// when its body is first built.
		multipartEntityRequest.setStringBodyParam(param);
		multipartEntityRequest.setFileBodyParam(filesMap);
		multipartEntityRequest.submit();
	}
}
