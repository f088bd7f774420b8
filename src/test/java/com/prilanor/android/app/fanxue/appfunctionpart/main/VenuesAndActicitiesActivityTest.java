/*
 * Adds copies of a venue to the server store, opens VenuesAndActicitiesActivity for the first id
 * in Constant.CLASSIFY_IDS, and walks through its list: the first page, a sort by hits, the next
 * page, the search button and a row click. The highest hits value is computed from the store
 * itself, so the sort check does not depend on fixed numbers in the data.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One category's list: 15 a page, sorted by the chosen order, searchable, a row opens its page. */
public class VenuesAndActicitiesActivityTest extends ServerTestBase {

    /** Beijing has 4 venues; 14 more make a second page. */
    private static void addVenues() {
        // The copies are added under the store lock; they get ids 9100 to 9113, distinct names and
        // hits 100 to 113, and keep product 111's other fields so they land in the same list.
        synchronized (server.store) {
            JSONObject venue = server.store.byId(server.store.products, "111");
            for (int i = 0; i < 14; i++) {
                // Each copy is changed instead of product 111 itself.
                JSONObject copy = (JSONObject) venue.clone();
                copy.put("id", String.valueOf(9100 + i));
                copy.put("name", "场馆" + i);
                copy.put("hits", 100 + i);
                server.store.products.add(copy);
            }
        }
    }

    @Test
    public void listSortsByPopularityAndPages() {
        addVenues();
        FXApplication.getInstance().setArea_id("110100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenuesAndActicitiesActivity.class)
                .putExtra("type", Constant.CLASSIFY_IDS[0]);
        VenuesAndActicitiesActivity activity = Robolectric.buildActivity(VenuesAndActicitiesActivity.class, intent).setup().get();
        // Constant.CLASSIFY_IDS[0] opens the 场馆 category, and the search intent below carries type
        // 1 for it.
        assertEquals("场馆", ((TextView) activity.findViewById(R.id.tv_type_name)).getText().toString());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        // The first page holds 15 of the 18 rows.
        waitUntil(() -> list.getCount() == 15);

        // mostHits is the largest hits value among products with area 110100 and type 1, the rows
        // this list shows.
        int mostHits = 0;
        synchronized (server.store) {
            for (JSONObject p : server.store.products) {
                if ("110100".equals(p.getString("area")) && "1".equals(p.getString("type"))) {
                    mostHits = Math.max(mostHits, p.getIntValue("hits"));
                }
            }
        }
        // The sort button brings up sort_list, whose rows pick the order.
        activity.findViewById(R.id.iv_sort).performClick();
        ListView sorts = (ListView) activity.findViewById(R.id.sort_list);
        sorts.performItemClick(null, 3, 3); // 人气最高
        String expected = String.valueOf(mostHits);
        // Product.hits is a string, so the top value is compared as text, and the loop parses each
        // pair to assert that no row has more hits than the row above it.
        waitUntil(() -> expected.equals(((Product) list.getAdapter().getItem(0)).hits));
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(Integer.parseInt(((Product) list.getAdapter().getItem(i)).hits)
                    > Integer.parseInt(((Product) list.getAdapter().getItem(i - 1)).hits));
        }

        // Selecting row 14, the last of the first page, loads the second page: 15 + 3 = 18.
        list.setSelection(14);
        waitUntil(() -> list.getCount() == 18);

        activity.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // From a category list the search is not global and carries category type 1; the defaults
        // true and 0 make a missing extra fail.
        assertFalse(search.getBooleanExtra("globalSearch", true));
        assertEquals(1, search.getIntExtra("type", 0));

        Product first = (Product) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.id, detail.getStringExtra("activity_id"));
        assertEquals(first.lbs, detail.getStringExtra("lbs"));
    }
}
