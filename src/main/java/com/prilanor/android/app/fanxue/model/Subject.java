/*
 * Holds one activity entry: id, name, image and price, all strings.
 */
package com.prilanor.android.app.fanxue.model;

public class Subject {
    public String activity_id;//活动id
    public String name;//名称
    public String sales_images;//图片
    public String price;
}
