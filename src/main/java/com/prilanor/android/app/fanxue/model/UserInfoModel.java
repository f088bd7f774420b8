/*
 * Response envelope whose result is a single UserInfo record.
 */
package com.prilanor.android.app.fanxue.model;

public class UserInfoModel extends BaseModel {
    public UserInfo result;
}
