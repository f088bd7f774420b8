/*
 * Holds a single string id and is reused by other models as an id carrier.
 */
package com.prilanor.android.app.fanxue.model;

public class AroundData {
	public String id;
}
