package com.prilanor.android.app.fanxue.model;

/**
 * posi and type arrive as strings, so compare them as text, e.g. "0" not 0.
 */
public class AdvModel {

	/** 排序位置
	 * posi.1.广告1,posi.2广告2, 在线课堂 posi.3.xxx，posi.4.xxx
	 * posi.5.每日活动
	 */
	public String posi;
	/**图片链接*/
	public String url;
	/**图片*/
	public String img;

	/**2 活动链接（url 为活动id），其余为专题链接（随专题请求一起发送）*/
	public String type;
	public String id;

}
