package com.prilanor.android.app.fanxue.model;

public class DataBaseAddressEntity {
	/** 
	 * id 和name用于显示在列表中
	 *isZXS 和isTQ用于滤除直辖市和特区，让其不显示
	 *直辖市和特区存在是为了通过下一级城市id查询第二级或第三级地址的时候需要。
	 * */
	public int id;
	public String name;
	/** 0 为否，1为是，用于滤除不需要显示为子项的直辖市*/
	public int isZXS;
	/** 0 为否，1为是，用于滤除不需要显示为子项的特区*/
	public int isTQ;
	
	/** Spinner会回调toString*/
	@Override
	public String toString() {
		return name;
	}
	 
	
}
