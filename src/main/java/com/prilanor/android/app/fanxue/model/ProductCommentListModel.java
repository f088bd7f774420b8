/*
 * Response wrapper whose result is a list of ProductComment entries.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class ProductCommentListModel extends BaseModel {

	public ArrayList<ProductComment> result;

}
