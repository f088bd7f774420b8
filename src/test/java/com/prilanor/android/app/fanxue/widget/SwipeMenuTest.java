/*
 * Exercises SwipeMenuListView and DeleteListView by adding one header, filling five rows and
 * replaying a left swipe followed by a tap on the revealed menu. Each test's menu creator adds a
 * single 90 px item, so the tap near the right edge lands on it, and the click listener records
 * the position and menu it receives. With the header above the rows, list position 3 must come
 * back as 2 and list position 1 as 0, showing the header is subtracted. DeleteListView has its own
 * SwipeMenu class, and its listener must be given that class.
 */
package com.prilanor.android.app.fanxue.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteInterface;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteItem;
import com.prilanor.android.app.fanxue.widget.deletelistview.DeleteListView;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenu;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuCreator;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuItem;
import com.prilanor.android.app.fanxue.widget.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Swiping a row left shows its menu; tapping an item reports the row's adapter position, headers not counted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuTest {
    /**
     * Stays -1 until a menu click arrives, so a click that never happens fails the position check.
     */
    private int clickedPosition = -1;
    private Object clickedMenu;

    private static void show(Activity activity, ListView list) {
        // The header goes in before the adapter, so each row's list position is one more than its
        // adapter position.
        list.addHeaderView(new TextView(activity));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d", "e"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list row at listPosition from the right edge 150 px to the left, then taps near the right edge. */
    private static void swipeThenTapMenu(ListView list, int listPosition) {
        // getChildAt counts only visible children, so the first visible position is subtracted to
        // find the row's view.
        View row = list.getChildAt(listPosition - list.getFirstVisiblePosition());
        // Touches start 10 px in from the right edge at the row's vertical middle, keeping both
        // the swipe and the tap on that row.
        float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Three moves of 50 px give 150 px of leftward travel, wider than the 90 px menu item.
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, right - 50 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, right - 150, y, 0));
        // The tap is a separate gesture 200 ms later at the right edge, where the opened menu now
        // sits.
        t += 200;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, y, 0));
        // Idling runs any click handling posted to the main looper before the test reads the
        // recorded fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuItemClickReportsAdapterPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setBackground(new ColorDrawable(0xffff6633));
                item.setWidth(90);
                item.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clickedPosition = position;
                return true;
            }
        });
        show(activity, list);

        // List position 3 is the third data row, adapter position 2.
        swipeThenTapMenu(list, 3);
        assertEquals(2, clickedPosition);
    }

    @Test
    public void deleteListViewReportsItsOwnMenuType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeleteListView list = new DeleteListView(activity, null);
        // DeleteInterface receives the deletelistview SwipeMenu, a different class from the
        // swipemenulistview one of the same name.
        list.setMenuCreator(new DeleteInterface() {
            @Override
            public void create(com.prilanor.android.app.fanxue.widget.deletelistview.SwipeMenu menu) {
                DeleteItem item = new DeleteItem(activity);
                item.setWidth(90);
                item.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new DeleteListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, com.prilanor.android.app.fanxue.widget.deletelistview.SwipeMenu menu, int index) {
                clickedPosition = position;
                clickedMenu = menu;
                return true;
            }
        });
        show(activity, list);

        // List position 1 is the first data row under the header.
        swipeThenTapMenu(list, 1);
        assertEquals(0, clickedPosition);
        assertTrue(clickedMenu instanceof com.prilanor.android.app.fanxue.widget.deletelistview.SwipeMenu);
    }
}
