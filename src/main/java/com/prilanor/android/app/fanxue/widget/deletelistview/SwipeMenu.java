package com.prilanor.android.app.fanxue.widget.deletelistview;

/**
 * DeleteListView's menu: the swipemenulistview menu under this package's name; holds DeleteItems.
 */
public class SwipeMenu extends com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenu {
}
