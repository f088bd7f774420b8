/*
 * Response wrapper whose result is a list of MyOrder entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class MyOrderUnit extends BaseModel{

	/**订单全部*/
	public ArrayList<MyOrder> result;

}
