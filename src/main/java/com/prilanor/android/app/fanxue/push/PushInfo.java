package com.prilanor.android.app.fanxue.push;

/**
 * jpush 消息实体类
 * 
 */
public class PushInfo {

	/** 活动ID */
	public String id; 

	/** 活动名称 */
	public String name; 

	/** 地址 */
	public String address; 

	/** 时间 */
	public String plan_time; 

	/** 经度 */
	public String lng; 

	/** 纬度 */
	public String lat; 
	
}
