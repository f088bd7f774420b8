package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

/**
 * Coordinates, prices and counts all arrive as strings; parse lat and lng before computing
 * distances, and expect null when unset.
 */
public class Product implements Serializable{
	
	/**产品id*/
	public String id;
	/**门票图*/
	public String thumb_images;
	/** 活动大图 */
	public String main_images;
	/**名称*/
	public String name;
	/** 退订原因 **/
	public String tui_resaon;
	/**纬度*/
	public String lat;
	/**经度*/
	public String lng;
	/**浏览次数*/
	public String hits;
	/** 门票价格 */
	public String ticket_price;
	/** 活动类型 */
	public String type;
	/**开始时间*/
	public String start_date;
	/**结束时间*/
	public String end_date;
	/**距离*/
	public String distance;
	/**结束时刻（时:分:秒）*/
	public String end_time;
	/**开始时刻（时:分:秒）*/
	public String start_time;
	/** 综合简介 */
	public String description;
	/**开馆时间*/
	public String open_time;
	/** 标签 */
	public String tag;
	/**0为首页，1为周边*/
	public String status;
	/**详细地址*/
	public String address;
	/**收藏记录id*/
	public String collect_id;
	/**lbs*/
	public String lbs;
	public String user_id;
	
}
