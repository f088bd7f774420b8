package com.prilanor.android.app.fanxue.widget.deletelistview;

import android.content.Context;

import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuItem;

/**
 * One button of a DeleteListView row's menu.
 */
public class DeleteItem extends SwipeMenuItem {

    public DeleteItem(Context context) {
        super(context);
    }
}
