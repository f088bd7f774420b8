/*
 * Response wrapper that carries exactly one AdvModel as its result.
 */
package com.prilanor.android.app.fanxue.model;

/**
 * 引导广告
 *
 */
public class GuideAdv extends BaseModel {
	
	public AdvModel result;
	
}
