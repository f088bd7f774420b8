/*
 * Response wrapper whose result is one ClassList entry with its detail fields.
 */
package com.prilanor.android.app.fanxue.model;

public class HotMotherDetailModel extends BaseModel{
	public ClassList result;
}
