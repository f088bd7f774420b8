package com.prilanor.android.app.fanxue.model;

/**
 * Quantities and times are strings; parse num and get_num before comparing them.
 */
public class RobTickDetail{
	
	/**id*/
	public String id;
	/**时间戳*/
	public String create_time;
	/**名称*/
	public String name;
	/**图片*/
	public String img;
	public String create_user_id;
	/**详情*/
	public String intro;
	/**初始数量*/
	public String num;
	/**剩余数量*/
	public String get_num;
	/**开始时间*/
	public String start_time;
	/**结束时间*/
	public String end_time;
	/**图片*/
	public String share_img;
	/**标题*/
	public String share_title;




}
