/*
 * One comment on a class entry, giving its author, text and time, the class it belongs to, its
 * praise count and whether the user has already praised it.
 */
package com.prilanor.android.app.fanxue.model;

public class ClassListEvaluation {
	/**用户id*/
	public String evaluate_user_id;
	/**评论id*/
	public String id;
	public String face;
	public String evaluate_content;
	public String username;
	public String nickname;
	/**时间*/
	public String evaluate_time;
	/**课堂id*/
	public String hotm_school_id;
	/**点赞量*/
	public String praise;
	/**是否点过赞*/
	public int is_evaluate;	
}
