/*
 * Each test opens SearchActivity in global mode after setting the area and saving one history
 * entry, so the history list starts with 故宫. searchFirstPage types a keyword, clicks search and
 * waits for a first page of 10 results. scrollToEnd selects the last row, which makes the list ask
 * for the next page (16 rows in all for "区"). Failures are produced by pointing
 * ApiServer.BASE_URL_PROPERTY at an unreachable port and restoring it in finally; the tests then
 * check what the page keeps and how it recovers.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;
import com.prilanor.android.app.fanxue.widget.other.FlowLayout;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** Search: hot words, the saved history, keyword results paged by scrolling, a result opens its page. */
public class SearchActivityTest extends ServerTestBase {
    private SearchActivity activity;
    private PullToRefreshListView results;
    private ListView resultList;

    @Before
    public void openInBeijing() {
        FXApplication.getInstance().setArea_id("110100");
        // History is kept as one string in which every entry is followed by a comma, so "故宫," is a
        // single entry; a new search goes in front, giving "区,故宫,".
        SharedPreferencesUtil.getInstance().saveString("historySearchData", "故宫,");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("globalSearch", true);
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        results = (PullToRefreshListView) activity.findViewById(R.id.search_result_list);
        resultList = results.getRefreshableView();
    }

    private void searchFirstPage(String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.tv_search_text).performClick();
        // Waits for both the first page of 10 and the result list being shown.
        waitUntil(() -> resultList.getCount() == 10 && results.getVisibility() == View.VISIBLE);
    }

    private void scrollToEnd() {
        // Selecting the last row scrolls the list to its end, which the tests use to trigger the
        // next page.
        resultList.setSelection(resultList.getCount() - 1);
    }

    @Test
    public void searchSavesHistoryPagesResultsAndOpensOne() {
        FlowLayout hotWords = (FlowLayout) activity.findViewById(R.id.flow_layout);
        // Five hot words come from the server later; the first is also 故宫, separate from the
        // history entry.
        waitUntil(() -> hotWords.getChildCount() == 5);
        assertEquals("故宫", ((Button) hotWords.getChildAt(0)).getText().toString());
        ListView history = (ListView) activity.findViewById(R.id.history_search_list_view);
        assertEquals("故宫", history.getAdapter().getItem(0));

        searchFirstPage("区");
        // After the first page, the saved string holds the new keyword in front of the old one.
        assertEquals("区,故宫,", SharedPreferencesUtil.getInstance().getString("historySearchData"));
        assertEquals("区", history.getAdapter().getItem(0));

        scrollToEnd();
        // The second page adds 6 rows: 10 + 6 = 16.
        waitUntil(() -> resultList.getCount() == 16);

        Product third = (Product) resultList.getAdapter().getItem(2);
        // The product at position 2 is read from the adapter before the click, and the detail
        // intent must carry its id and its lbs.
        resultList.performItemClick(null, 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(third.id, opened.getStringExtra("activity_id"));
        assertEquals(third.lbs, opened.getStringExtra("lbs"));
    }

    @Test
    public void aFailedNextPageKeepsTheResults() {
        searchFirstPage("区");
        // countFinished counts finished activity/lists requests, so the test knows the failed page
        // request has ended before it checks the list.
        AtomicInteger finished = countFinished("activity/lists");
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            scrollToEnd();
            waitUntil(() -> finished.get() >= 1);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        // A failed next page leaves the first 10 rows shown; once the base URL is restored, the
        // next scroll loads the page and reaches 16.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(10, resultList.getCount());

        scrollToEnd();
        waitUntil(() -> resultList.getCount() == 16);
    }

    @Test
    public void aFailedNewSearchAfterResultsOffersRetry() {
        searchFirstPage("区");
        // tv_hint inside the loading bar is the retry hint; it appears when a new search fails,
        // even though results were shown before.
        View hint = activity.findViewById(R.id.onLoadingBar).findViewById(R.id.tv_hint);
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            activity.findViewById(R.id.tv_search_text).performClick();
            waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        // Clicking the hint repeats the search against the restored address and brings back the
        // first page.
        hint.performClick();
        waitUntil(() -> resultList.getCount() == 10 && results.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aKeywordWithACommaAddsNoBrokenHistoryEntries() {
        // In the comma-joined history string, a keyword that contains a comma would become two
        // entries, so it must not be stored; the search itself still runs and finishes once.
        AtomicInteger finished = countFinished("activity/lists");
        ((EditText) activity.findViewById(R.id.et_search)).setText("科技馆,博物馆");
        activity.findViewById(R.id.tv_search_text).performClick();
        waitUntil(() -> finished.get() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("globalSearch", true);
        // A new activity reads the saved history, so the check is on the stored string: only 故宫
        // and the clear row remain.
        SearchActivity reopened = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView history = (ListView) reopened.findViewById(R.id.history_search_list_view);
        assertEquals(2, history.getAdapter().getCount()); // 故宫 and the clear row
        assertEquals("故宫", history.getAdapter().getItem(0));
    }
}
