package com.prilanor.android.app.fanxue.model;

/**
 * 
 *@功能描述：用户已领取红包结构
 */
public class RedPack extends MyRobticket {

	private static final long serialVersionUID = 1L;

	/**红包id*/
	public int redpack_id;
	/** 1红包 2加息券 */
	public int type;
	/** 红包使用条件 */
	public String use_note;
	public long use_end_date;
	public String title;
	public String rep_title;
	/** 活动id */
	public String activity_id;
	/** 0未使用 1已使用 */
	public int is_use;
	public float price;

	/** 是否选中 */
	public boolean isShow;

	/**
	 * 用户领取状态<br>
	 * 1已领取<br>
	 * 2已使用<br>
	 * 3被分享<br>
	 * 4被领取<br>
	 * 5已过期<br>
	 * 6已作废 <br>
	 */
	public int status;

}
