/*
 * Serializable ticket rules attached to an order; every field, including flags and prices, stays a
 * string as received.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

public class OrderDetailTicketInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String is_express;
	public String include;
	public String buy_time_rule;
	public String exchange;
	public String cancel_rule;
	public String is_refund;
	/** 快递费用 */
	public String express_price;
	/** 满此金额免邮 */
	public String free_express;

}
