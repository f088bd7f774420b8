package com.prilanor.android.app.fanxue.model;

/**
 * MyPlanRequestModel 列表的元素类型
 */
public class WeekDayModel {
}
