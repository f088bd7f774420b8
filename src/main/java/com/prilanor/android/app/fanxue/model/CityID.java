/*
 * Holds a list of AroundData entries, each carrying one string id.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class CityID {
	public ArrayList<AroundData> id;

}
