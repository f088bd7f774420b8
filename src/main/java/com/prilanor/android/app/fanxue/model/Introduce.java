/*
 * Detail payload for an activity: its dates and times, location and address, price text, a
 * description in two forms, collection status, view count and ticket data. Ticket data is carried
 * in two shapes: a list of TicketSource entries in ticket_tui and a SelfTicketsUnit in ticket_pro.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class Introduce {

	public String start_date;
	public String end_date;
	public String lbs;
	public String price_text;
	public String question_answer;
	public String end_time;
	public String telphone;
	public String scenery_type;
	public String start_time;
	/** 描述 */
	public String desc;
	public String open_time;
	/** 描述2,(用于classlist融合后的介绍，兼容两种。) */
	public String desc2;
	public String address;
	public String type;
	/**总票数*/
	public String collect_num;
	/**收藏记录id*/
	public String collect_id;
	/**是否收藏*/
	public int is_collect;
	/**票价*/
	public String ticket_price;
	public int ticket_type;
	public String id;
	/**门票推送里的票型*/
	public ArrayList<TicketSource> ticket_tui;

	public SelfTicketsUnit ticket_pro;

	public String main_images;
	public String name;
	/**浏览量*/
	public String hits;

}
