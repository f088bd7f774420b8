package com.prilanor.android.app.fanxue.interfaces;

/**
 * Passes both the position and the label of the chosen sort entry.
 */
public interface OnSortItemSelectedListener {

	/**
	 * 排序框选择监听
	 * @param index
	 * @param sortItem
	 */
	public void onSelected(int index, String sortItem);

}
