package com.prilanor.android.app.fanxue.model;

/**
 * money is a string; parse it before summing amounts.
 */
public class CrowdUserModel {
	/**头像*/
	public String face;
	/**用户名*/
	public String username;
	/**昵称*/
	public String nickname;
	/**钱*/
	public String money;
	/**时间*/
	public String create_time;
	public String status;
}
