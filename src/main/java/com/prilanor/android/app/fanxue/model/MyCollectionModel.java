/*
 * Response wrapper that carries the user's MyCollectionAcAndCla collections.
 */
package com.prilanor.android.app.fanxue.model;

public class MyCollectionModel extends BaseModel{

	public MyCollectionAcAndCla result;
}
