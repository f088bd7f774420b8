/*
 * Order record that can be passed through Java serialization, holding the status, prices,
 * travellers, chosen ticket prices, applied red packs, ticket info and express data. Each nested
 * type it holds (Traveller, SelfSellerTicketsSelectedValue, RedPack and OrderDetailTicketInfo)
 * must also be Serializable, or serializing an order with those fields set fails.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrder implements Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized orders unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String order_number;
	/**
	 * 我的全部订单状态说明<br>
	 * 1 待付款<br>
	 * 2 已付款<br>
	 * 3 正在验证<br>
	 * 4 验证完成<br>
	 * 5 申请退款<br>
	 * 6 已退款<br>
	 * 7 已取消
	 */
	public int status;
	public ArrayList<Traveller> travels;
	public float pay_price;
	public float all_price;
	public String order_name;
	public String activity_id;
	public String use_time;
	public String address;
	/**
	 * 单点／联票／自添门票结算类型
	 */
	public ArrayList<SelfSellerTicketsSelectedValue> ticket_prices;
	/** 红包抵扣金额 */
	public ArrayList<RedPack> redpack;

	/**
	 * 订单的票号
	 */
	public String tick_number;
	/**
	 * 活动缩略图
	 */
	public String thumb_images;
	/**
	 * 门票信息
	 */
	public OrderDetailTicketInfo ticket_info;

	public String express_id;
	public String express_address;

	/** 支付方式 */
	public int pay_type;
	/** 是否退款 0不可以退款 1可退款 */
	public int is_refund;
	/** 1 评论 */
	public int is_evaluate;
	public int activity_type;

}
