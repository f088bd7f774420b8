/*
 * Pairs an ActivityTime date range with a list of Plan entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class PlanUnit {

	public ActivityTime acti_info;
	public ArrayList<Plan> list;

}
