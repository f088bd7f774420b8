/*
 * Response wrapper that carries one HotSearchWord as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class HotSearchWordModel extends BaseModel {

	public HotSearchWord result;

}
