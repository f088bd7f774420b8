/*
 * Response wrapper whose result is a ClassListEvaluationDetail taken from the main feature
 * package.
 */
package com.prilanor.android.app.fanxue.model;

import com.prilanor.android.app.fanxue.appfunctionpart.main.ClassListEvaluationDetail;

public class ClassListEvaluationModel extends BaseModel {
	public ClassListEvaluationDetail result;
}
