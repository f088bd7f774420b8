/*
 * Serializable identity record for one traveller, with owner user id, ID number, phone and
 * address, plus isSelected and isDelete flags that default to false.
 */
package com.prilanor.android.app.fanxue.model;

import java.io.Serializable;

public class Traveller implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;//身份证id
    public String user_id;//用户id
    public String name;//身份证姓名
    public String num;//身份证号
    public String identity;//身份
    public String phone;//电话
    public String address;//地址
    public boolean isSelected;
    public boolean isDelete;
}
