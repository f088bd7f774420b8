/*
 * Opens HotMotherClassesActivity against the test server and checks its list. The first page shows
 * five classes between a banner row and a footer row, which is where the adapter count of 7 (1 + 5
 * + 1) comes from. Tapping a class starts HotMotherDetailActivity with the class's id, video and
 * subtitle. A failed first load shows a retry hint whose click reloads the page, and two
 * fling-then-idle rests at the end of the list ask for only one further page.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.UiSteps;
import com.prilanor.android.app.fanxue.model.ClassList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** The hot-mother class list: classes newest first, a row opens the class, retry after a failed load reloads. */
public class HotMotherClassesActivityTest extends ServerTestBase {

    /**
     * Builds the activity with an explicit intent and runs the full setup() lifecycle, after which
     * the tests wait for the first page.
     */
    private static HotMotherClassesActivity open() {
        return Robolectric.buildActivity(HotMotherClassesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotMotherClassesActivity.class)).setup().get();
    }

    @Test
    public void listOpensAClass() {
        HotMotherClassesActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.hot_mother_list);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 5 + 1); // banner space, 5 classes, footer
        // Position 1 holds the newest class because position 0 is the banner space.
        ClassList newest = (ClassList) list.getAdapter().getItem(1);
        assertEquals("如何陪孩子读绘本", newest.title);

        // Clicking position 1 must pass the row's id, video and re_title under the extra names
        // that HotMotherDetailActivityTest uses to open the detail screen.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotMotherDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.id, detail.getStringExtra("hotm_school_id"));
        assertEquals(newest.video, detail.getStringExtra("Video_Url"));
        assertEquals(newest.re_title, detail.getStringExtra("sub_title"));
    }

    @Test
    public void retryAfterAFailedFirstPageReloads() {
        // Port 1 on the local host refuses connections, so the first page fails; the finally block
        // restores the real base URL before the retry and before later tests run.
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        HotMotherClassesActivity activity;
        View hint;
        try {
            activity = open();
            hint = activity.findViewById(R.id.onLoadingBar).findViewById(R.id.tv_hint);
            waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        ListView list = (ListView) activity.findViewById(R.id.hot_mother_list);
        // The retry click comes after the base URL is restored, so reaching 7 rows shows that the
        // hint started a new load.
        hint.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 7);
    }

    @Test
    public void restingAtTheEndTwiceAsksForThePendingPageOnce() {
        AtomicInteger pages = countFinished("hotmschool/lists");
        HotMotherClassesActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.hot_mother_list);
        waitUntil(() -> list.getAdapter().getCount() == 7);
        // Forces layout first, so the last row counts as on screen when the scroll states are
        // reported.
        UiSteps.row(list, 0); // laid out: the last row is on screen
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            // reportScrollStateChange is called by reflection to feed scroll states to the list's
            // listener without a real fling; the two fling-then-idle pairs act as resting at the
            // end twice.
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
        }
        // Two pages means the first page plus one more; after a further 500 ms with no third
        // request, the second rest must not have asked again.
        waitUntil(() -> pages.get() >= 2);
        long until = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(2, pages.get());
    }
}
