/*
 * Response wrapper that carries a list of ClassList entries as its result.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class ClassListModel extends BaseModel {
	public ArrayList<ClassList> result;
}
