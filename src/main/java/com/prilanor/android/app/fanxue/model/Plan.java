/*
 * One planned visit, with its name, date and time, linked activity id and status.
 */
package com.prilanor.android.app.fanxue.model;

public class Plan {

	public String id;
	public String user_id;
	public String name;
	public String plan_date;
	public String plan_time;
	public String activity_id;
	public int status;

}
