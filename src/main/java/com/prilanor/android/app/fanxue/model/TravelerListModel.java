/*
 * Response envelope whose result is a list of Traveller records.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class TravelerListModel extends BaseModel {
	public ArrayList<Traveller> result;
}
