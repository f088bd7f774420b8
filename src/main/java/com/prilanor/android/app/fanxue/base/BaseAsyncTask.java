/*
 * AsyncTask taking lists of objects, whose background step does nothing and returns null.
 */
package com.prilanor.android.app.fanxue.base;

import android.os.AsyncTask;

import java.util.List;

public class BaseAsyncTask extends AsyncTask<List<Object>, Object, Object> {

	@Override
	protected Object doInBackground(List<Object>... params) {
		return null;
	}

}
