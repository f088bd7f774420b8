/*
 * Response wrapper that carries a PlanUnit as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class PlanUintModel extends BaseModel {

	public PlanUnit result;

}
