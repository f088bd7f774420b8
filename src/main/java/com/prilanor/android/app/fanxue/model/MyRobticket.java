/*
 * Serializable record of a grabbed ticket: its image, name, exchange time and way, amount,
 * address, join time and count, and phone. RedPack extends it.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

public class MyRobticket implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id ;
	public String img ;
	public String name;
	/**领取？?*/
	public String exc_time;
	public String exc_way;
	/**赠送烯数量*/
	public String num;
	public String address;
	/** 参与时间 */
	public long get_time;
	/** 参与人数 */
	public String get_num;
	
	public String telphone;
	
}
