/*
 * Response wrapper whose nested result holds a single intro_url string.
 */
package com.prilanor.android.app.fanxue.model;

public class AppIntroduceModel extends BaseModel {

	public class Result {
		public String intro_url;
	}

	public Result result;

}
