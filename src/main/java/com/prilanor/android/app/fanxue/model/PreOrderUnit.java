/*
 * Response wrapper that carries one PreOrder as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class PreOrderUnit extends BaseModel {

	public PreOrder result;

}
