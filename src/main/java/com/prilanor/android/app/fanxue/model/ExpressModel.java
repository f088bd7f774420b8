/*
 * Response wrapper whose result is a list of Traveller entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.List;

public class ExpressModel extends BaseModel {
	public List<Traveller> result;
}
