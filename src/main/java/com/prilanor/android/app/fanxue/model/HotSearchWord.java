/*
 * Search suggestion payload made of an id, an area id and an array of search words.
 */
package com.prilanor.android.app.fanxue.model;

public class HotSearchWord {

	public String id;
	public String area_id;
	public String[] search_word;

}
