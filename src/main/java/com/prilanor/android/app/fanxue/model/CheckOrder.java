/*
 * Order summary with its name, number and price, and the payment data held as a PayInfo.
 */
package com.prilanor.android.app.fanxue.model;

public class CheckOrder {

	public int id;
	public String order_name;
	public String order_number;
	public float pay_price;
	public PayInfo pay_order_data;
	public String pay_price_url;

}
