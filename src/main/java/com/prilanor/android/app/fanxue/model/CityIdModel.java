/*
 * Response wrapper whose result is a single AroundData id holder.
 */
package com.prilanor.android.app.fanxue.model;

public class CityIdModel extends BaseModel {
	public AroundData result;
}
