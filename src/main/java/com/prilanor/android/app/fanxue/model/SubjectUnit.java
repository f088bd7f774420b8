/*
 * A theme with title, description, one featured entry and a list of activities.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class SubjectUnit {
    public String title;//主题名称
    public String descrip;//主题描述
    public Subject aclist;
    public ArrayList<Subject> special;//活动列表数据
}
