/*
 * Response wrapper that adds an Introduce payload to the status and error of BaseModel.
 */
package com.prilanor.android.app.fanxue.model;

public class ActivityIntroduceModel extends BaseModel{

    public Introduce result;
}
