/*
 * Response wrapper whose result field carries one Plan next to the BaseModel status.
 */
package com.prilanor.android.app.fanxue.model;

public class AddPlanModel extends BaseModel{

	public Plan result;

}
