/*
 * Adapts SwipeMenuListView to this package's types. newMenu makes rows build this package's
 * SwipeMenu subclass. The two setters wrap a DeleteInterface or a local listener in the parent's
 * callback types, casting each parent menu back to this package's SwipeMenu. Those casts rely on
 * the parent building its menus through newMenu.
 */
package com.prilanor.android.app.fanxue.widget.deletelistview;

import android.content.Context;
import android.util.AttributeSet;

import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuCreator;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuListView;

/**
 * The SwipeMenuListView under this package's types: menus are this package's SwipeMenu, built by a DeleteInterface.
 */
public class DeleteListView extends SwipeMenuListView {

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenu newMenu() {
        return new SwipeMenu();
    }

    public void setMenuCreator(final DeleteInterface menuCreator) {
        // Wraps the DeleteInterface in a parent SwipeMenuCreator; the cast fails if a menu of only
        // the parent type arrives.
        super.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenu menu) {
                menuCreator.create((SwipeMenu) menu);
            }
        });
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        // The wrapper passes position and index through unchanged and returns the listener's
        // result.
        super.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenu menu, int index) {
                return listener.onMenuItemClick(position, (SwipeMenu) menu, index);
            }
        });
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
