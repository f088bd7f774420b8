/*
 * Response wrapper whose result arrives as one plain string rather than a structured object.
 */
package com.prilanor.android.app.fanxue.model;

public class CityListModel extends BaseModel {

	public String result;

}
