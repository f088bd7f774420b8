package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class UserInfo {
    public String username;//用户名
    public String id;//用户id
    public String truename;//真实姓名
    public String nickname;//昵称
    public String face;//头像
    public String phone;//手机号
    /**
     * Uses Traveller, so changing that class changes this payload too.
     */
    public ArrayList<Traveller> travelers;
}
