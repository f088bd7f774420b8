/*
 * Response wrapper that carries one HBModel as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class HBDetail extends BaseModel{

	public HBModel result;
}
