/*
 * Builds PullToRefreshListView and PullToRefreshScrollView inside a bare Activity and drives them
 * with synthetic drags and scroll positions, counting calls on one OnRefreshListener. setUp gives
 * each test a fresh activity, and showList fills the list, attaches the listener and idles the
 * main looper so layout has run before any gesture. The refresh tests show a drag refreshes only
 * when it travels far enough, while refresh is enabled and no earlier refresh is pending, with
 * onRefreshComplete allowing the next one. The load-more tests show that reaching the last row, or
 * the bottom of the scroll content, calls onLoadMore only while load-more is enabled.
 */
package com.prilanor.android.app.fanxue.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pull down past the threshold refreshes, reaching the end loads more; each only while enabled and not busy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {
    private Activity activity;
    /**
     * Counters bumped by the shared listener and read by each test after its gestures.
     */
    private int refreshes, loads;
    private final PullToRefreshBase.OnRefreshListener listener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
            loads++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PullToRefreshListView showList(int rows) {
        PullToRefreshListView pull = new PullToRefreshListView(activity, null);
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) {
            items[i] = "row " + i;
        }
        pull.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        pull.setOnRefreshListener(listener);
        activity.setContentView(pull);
        // Idling lays out the list and creates its rows before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return pull;
    }

    /** A finger drag from y=10 down to toY, then release. */
    private static void drag(View view, float toY) {
        long t = SystemClock.uptimeMillis();
        // Four points: down at 10, a small move to 30, the midpoint, then toY; for toY 300 these
        // are 10, 30, 155 and 300, spaced 20 ms apart.
        float[] ys = {10, 30, (10 + toY) / 2, toY};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        // The release lands at toY, so the finger travels toY minus 10, for example 90 px when toY
        // is 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullPastThresholdRefreshesOnceUntilComplete() {
        PullToRefreshListView pull = showList(30);
        pull.setRefreshEnable(true);

        drag(pull, 100); // the header follows at half the finger's travel: 45 px, under the 60 dp threshold
        assertEquals(0, refreshes);
        // 290 px of finger travel moves the header about 145 px, past the threshold, so the
        // release refreshes.
        drag(pull, 300);
        assertEquals(1, refreshes);
        drag(pull, 300); // still refreshing
        assertEquals(1, refreshes);
        // Only onRefreshComplete clears the busy state; without it this drag would be ignored like
        // the one before.
        pull.onRefreshComplete();
        drag(pull, 300);
        assertEquals(2, refreshes);
        // Dragging down from the top never counts as reaching the end of the list.
        assertEquals(0, loads);
    }

    @Test
    public void disabledPullDoesNotRefresh() {
        PullToRefreshListView pull = showList(30);
        pull.setRefreshEnable(false);
        drag(pull, 300);
        assertEquals(0, refreshes);
    }

    @Test
    public void reachingTheLastRowLoadsMoreOnlyWhenEnabled() {
        PullToRefreshListView pull = showList(40);
        pull.setLoadMoreEnable(true);
        ListView list = pull.getRefreshableView();
        // Row 20 of 40 is not the last, so nothing loads; selecting 39, the last index, does.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loads);
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads);

        // Called so that the disabled flag is the only thing that can still stop a second load.
        pull.onRefreshComplete();
        pull.setLoadMoreEnable(false);
        // Back to the top first, so selecting the last row is a fresh arrival at the end.
        list.setSelection(0);
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads);
    }

    @Test
    public void scrollViewTakesLayoutChildrenAndLoadsMoreAtTheBottom() {
        PullToRefreshScrollView pull = new PullToRefreshScrollView(activity, null);
        View tall = new View(activity);
        tall.setMinimumHeight(5000); // a scroll view measures its child unbounded
        // addView on the wrapper must move the child into the inner scroll view, as the parent
        // check below confirms.
        pull.addView(tall);
        pull.setLoadMoreEnable(true);
        pull.setOnRefreshListener(listener);
        activity.setContentView(pull);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(pull.getRefreshableView(), tall.getParent());
        // No looper idle follows, so load-more has to fire directly from the scroll change.
        pull.getRefreshableView().scrollTo(0, 1000);
        assertEquals(0, loads);
        // 5000 is the child's full height, beyond the scrollable range, so the view ends at the
        // bottom.
        pull.getRefreshableView().scrollTo(0, 5000);
        assertEquals(1, loads);
    }
}
