/*
 * A user's review of a product: author details, star rating, text, a list of attached images, time
 * and praise state.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class ProductComment {

	public String id;
	public String user_id;
	public String username;
	public String nickname;
	public String face;

	public int star;
	public String content;
	public ArrayList<String> img;

	public String evaluate_time;
	/**点赞量*/
	public int praise;
	/**是否点过赞*/
	public int is_evaluate;
	
}
