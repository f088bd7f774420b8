package com.prilanor.android.app.fanxue.widget.swipemenulistview;

/**
 * Builds the menu a row of a SwipeMenuListView shows when swiped left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
