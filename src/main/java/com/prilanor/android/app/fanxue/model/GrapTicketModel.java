package com.prilanor.android.app.fanxue.model;

/**
 * num and get_num are strings; parse them before comparing quotas.
 */
public class GrapTicketModel {
	/**id*/
	public String id;
	/**图片*/
	public String img;
	/**现价*/
	public String price_txt;
	/**原价*/
	public String cx_price_txt;
	/**名称*/
	public String name;
	/**领取配额*/
	public String get_num;
	/**现有配额*/
	public String num;

	/**结束时间*/
	public String end_time;
	/**开始时间*/
	public String start_time;

}
