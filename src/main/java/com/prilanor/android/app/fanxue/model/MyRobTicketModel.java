/*
 * Response wrapper whose result is a list of MyRobticket entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class MyRobTicketModel extends BaseModel {

	public ArrayList<MyRobticket> result;

}
