/*
 * Response wrapper that carries the home page MainData as its result.
 */
package com.prilanor.android.app.fanxue.model;

public class MainPageDataModel extends BaseModel {

    public MainData result;

}
