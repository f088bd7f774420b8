/*
 * Response wrapper that pairs the BaseModel status with an AroundProductData payload.
 */
package com.prilanor.android.app.fanxue.model;

public class AroundProductModel extends BaseModel {

	public AroundProductData result;

}
