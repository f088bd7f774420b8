/*
 * Response envelope: BaseModel's fields plus one SubjectUnit as result.
 */
package com.prilanor.android.app.fanxue.model;

public class SubjectUintModel extends BaseModel {
    public SubjectUnit result;
}
