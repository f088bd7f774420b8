package com.prilanor.android.app.fanxue.widget.deletelistview;

/**
 * SwipeMenuListView's menu interface.
 */
public interface DeleteInterface {
	/**
	 * Fills the given menu with its items.
	 * 
	 * @param menu the menu to build
	 */
	public void create(SwipeMenu menu);
}
