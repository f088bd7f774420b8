/*
 * Data holder with public fields only: a string collect flag and a list of ClassListEvaluation
 * entries.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import com.prilanor.android.app.fanxue.model.ClassListEvaluation;

import java.util.ArrayList;

/**
 * class_list里面父级老师评价列表存储的信息
 */
public class ClassListEvaluationDetail {
    public String is_collect;//是否收藏过
    public ArrayList<ClassListEvaluation> list;
}
