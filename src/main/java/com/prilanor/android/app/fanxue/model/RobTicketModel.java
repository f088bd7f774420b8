/*
 * Response wrapper that carries one RobTickDetail as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class RobTicketModel extends BaseModel{
	public RobTickDetail result;
}
