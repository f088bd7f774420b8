/*
 * Base of the response wrappers, each of which adds its own result field to status and error.
 */
package com.prilanor.android.app.fanxue.model;

/**
 * 返回json的基本结构
 *
 */
public class BaseModel {

    public int status;
	/**
	 * 错误提示或是成功信息
	 */
	public String error;

}
