/*
 * Serializable record of one chosen ticket type with its unit price, count, id and title. MyOrder
 * keeps these in ticket_prices.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

/**
 * 用户所选择的门票结算金额的数据结构 <br>
 * 对应ArrayList<SelfSellerTicketsSelectedValue> ticket_prices
 */
public class SelfSellerTicketsSelectedValue implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** 结算单价 */
	public float price;
	/** 数量，(如果未设置默认是1人) */
	public int num;
	/** 票型id */
	public String id;
	/** 票型标题 */
	public String ticket_title;
	
}
