/*
 * Serializable order header, filled from a response or built from an existing MyOrder.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

public class PreOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int user_id;
	public String order_number;
	
	public int status;
	public float pay_price;
	public float all_price;

	/**
	 * Copies the id, order number and both prices from the order; user_id and status are left at
	 * zero.
	 */
	public static PreOrder buildNewOne(MyOrder order) {
		PreOrder preOrder = new PreOrder();
		preOrder.id = order.id;
		preOrder.order_number = order.order_number;
		preOrder.all_price = order.all_price;
		preOrder.pay_price = order.pay_price;
		return preOrder;
	}
}
