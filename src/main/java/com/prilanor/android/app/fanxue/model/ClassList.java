package com.prilanor.android.app.fanxue.model;

/**
 * Only is_collect is numeric; ids, times and counts are strings and must be parsed before
 * comparing.
 */
public class ClassList {
	
	/**url*/
	public String video;
	/**课堂id*/
	public String id;
	/**用户id*/
	public String user_id;
	/**课堂名 */
	public String title;
	/**视频标题 */
	public String re_title;
	/**图片*/
	public String img;
	/**时间*/
	public String play_time;
	/**总数*/
	public String collect_time;
	/**type*/
	public String type;
	/**创建时间...*/
	public String create_time;
	/**status*/
	public String status;

	/**收藏记录id*/
	public String collect_id;
	/**是否收藏*/
	public int is_collect;

}
