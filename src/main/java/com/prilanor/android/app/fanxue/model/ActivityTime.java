/*
 * Holds a start date and an end date, both kept as unparsed strings.
 */
package com.prilanor.android.app.fanxue.model;

public class ActivityTime {

	public String start_date;
	public String end_date;

}
