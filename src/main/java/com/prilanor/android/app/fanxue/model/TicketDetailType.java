/*
 * Serializable ticket price category with a starting price and a unit price; num starts at -1, not
 * 0.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

public class TicketDetailType implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;//门票价格分类ID
	public String title;//门票价格分类名称
	public String desc;//门票价格分类说明
	public float b_price;//起价
	public float price;//单价
	public int large;
	public int small;

	public String orderUrl;// 购买门票的H5页面

	public int num = -1;
}
