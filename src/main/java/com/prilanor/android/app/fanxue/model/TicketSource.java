/*
 * Pairs a guide title with its link and a tag string.
 */
package com.prilanor.android.app.fanxue.model;

public class TicketSource {
	public String title;//指南标题
	public String url;//指南链接
	public String tag;
}
