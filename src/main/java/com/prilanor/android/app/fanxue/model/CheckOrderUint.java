/*
 * Response wrapper that carries a single CheckOrder as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class CheckOrderUint extends BaseModel {

	public CheckOrder result;

}
