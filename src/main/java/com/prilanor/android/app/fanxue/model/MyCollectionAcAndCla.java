/*
 * Collection payload split into collected activities and collected class entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class MyCollectionAcAndCla {
	/**活动*/
	public ArrayList<Product> activity_collect;
	/**在线课程/热妈课堂*/
	public ArrayList<ClassList> hotm_collect;
}
