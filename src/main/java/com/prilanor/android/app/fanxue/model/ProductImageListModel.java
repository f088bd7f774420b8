/*
 * Response wrapper whose result is a plain list of image strings.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class ProductImageListModel extends BaseModel {

	public ArrayList<String> result;

}
