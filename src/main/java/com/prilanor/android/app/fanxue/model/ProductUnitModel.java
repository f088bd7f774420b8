/*
 * Response wrapper whose result is a list of Product entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class ProductUnitModel extends BaseModel{
	
	public ArrayList<Product> result;
	
}
