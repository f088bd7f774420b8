/*
 * Pairs a week label with a date, both stored as plain strings.
 */
package com.prilanor.android.app.fanxue.model;

public class AroundSelectDateModel {

	public String week;
	public String date;

}
