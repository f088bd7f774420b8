/*
 * Payment parameters for Alipay and WeChat Pay that are attached to a checked order.
 */
package com.prilanor.android.app.fanxue.model;

public class PayInfo {

	public String alipay_partner;
	public String alipay_account;
	public String alipay_key;
	/** 微信相关 */
	public String mch_id;
	public String prepay_id;

}
