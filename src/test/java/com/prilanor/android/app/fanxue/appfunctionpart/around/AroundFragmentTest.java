/*
 * Opens the main screen under Robolectric, switches to the around tab and compares the map's
 * markers with ids the test works out itself from the server's activity/near2 reply, filtered the
 * way the tab filters them for one day. Markers are turned back into product ids by position,
 * reading the shared server.store under its lock. The date ViewPager is used with page 100 as
 * today and page 100 + n as n days later. The search page is driven directly, with its history
 * held in the "historySearch" preference, and results from the search and city picker are fed back
 * to the main activity with receiveResult. Tests that open the tab must call openTheAroundTab
 * before using the fields.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.around;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StandInPlaces;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The around tab: nearby items of the chosen day as markers, a marker's items, place search, my position. */
public class AroundFragmentTest extends ServerTestBase {
    /**
     * Set by openTheAroundTab; they stay null in tests that only build the search page.
     */
    private MainActivity main;
    private BaiduMap map;
    private ViewPager dates;

    /**
     * Runs before each test and resets the application's location, so every test starts from area
     * 110100 with city search allowed to use the same name.
     */
    @Before
    public void inBeijing() {
        FXApplication app = FXApplication.getInstance();
        app.setLocationName("北京");
        app.setIsLocationCityOpen(false);
        app.setAreaName("北京");
        app.setArea_id("110100");
    }

    /** The home screen, switched to the around tab, once it shows today's markers. */
    private void openTheAroundTab() {
        // setup() runs create, start and resume, so the tab bar exists when the next line clicks
        // it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.table_bar)).getChildAt(2).performClick();
        // The map view only exists once the fragment has inflated its layout, so it must be waited
        // for before getMap.
        waitUntil(() -> main.findViewById(R.id.fl_map_mapView) != null);
        map = ((MapView) main.findViewById(R.id.fl_map_mapView)).getMap();
        dates = (ViewPager) main.findViewById(R.id.around_view_paper);
        // Every test that opens the tab starts from today's markers already loaded around the
        // point found for the area's own city.
        waitUntil(() -> markerIds().equals(expectedIds("110100", StandInPlaces.find("北京", "北京").pt, 0)));
    }

    /** The product ids the server lists near a point (activity/near2), kept as the tab keeps them for a day. */
    private static List<String> expectedIds(String areaId, LatLng centre, int daysFromToday) {
        // The same parameters the tab sends for page 1 near the centre; the reply is asked for
        // here directly, not taken from the app.
        Map<String, String> p = new HashMap<>();
        p.put("area_id", areaId);
        p.put("max_", "8000");
        p.put("len", "30");
        p.put("p", "1");
        p.put("lat2", String.valueOf(centre.latitude));
        p.put("lng2", String.valueOf(centre.longitude));
        JSONArray near = server.call("activity/near2", p).getJSONObject("result").getJSONArray("list2");
        // LocalDate.toString gives ISO yyyy-MM-dd, so plain string comparison orders dates, and an
        // end_date equal to the day still counts as running.
        String day = LocalDate.now().plusDays(daysFromToday).toString();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < near.size(); i++) {
            JSONObject product = near.getJSONObject(i);
            String end = product.getString("end_date");
            // Types 2, 4, 7 and 8 are left out; an empty end_date means no end and is always kept.
            if (!Arrays.asList("2", "4", "7", "8").contains(product.getString("type")) && (end.isEmpty() || end.compareTo(day) >= 0)) {
                ids.add(product.getString("id"));
            }
        }
        // Sorted, like markerIds, so the two lists compare equal whatever order the server or the
        // map used.
        Collections.sort(ids);
        return ids;
    }

    /** The products the markers stand for, found by their positions. */
    private List<String> markerIds() {
        List<String> ids = new ArrayList<>();
        // The server thread can change the product list, so it is read only while holding the
        // store's lock.
        synchronized (server.store) {
            for (Marker m : map.getMarkers()) {
                for (JSONObject p : server.store.products) {
                    // Markers without a title are not counted; a marker matches a product when
                    // both coordinates differ by less than 1e-6 degrees, and one marker on a spot
                    // shared by two products adds both ids.
                    if (m.getTitle() != null && Math.abs(p.getDoubleValue("lat") - m.getPosition().latitude) < 1e-6
                            && Math.abs(p.getDoubleValue("lng") - m.getPosition().longitude) < 1e-6) {
                        ids.add(p.getString("id"));
                    }
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void markersShowTheNearbyItemsOfTodayAndOfAnotherDay() {
        openTheAroundTab();
        List<String> today = markerIds();
        // The chosen products make the day switch visible: 131 runs on both days, 192 only on
        // today.
        assertTrue(today.contains("131"));
        assertTrue(today.contains("192"));

        // Page 120 is twenty days after today.
        dates.setCurrentItem(100 + 20);
        List<String> later = expectedIds("110100", StandInPlaces.find("北京", "北京").pt, 20);
        waitUntil(() -> markerIds().equals(later));
        // Checks that the later day really drops 192 and keeps 131, so waiting for the new set
        // cannot pass on an unchanged map.
        assertTrue(!later.contains("192") && later.contains("131"));

        dates.setCurrentItem(100);
        // Going back to page 100 must bring back exactly today's set.
        waitUntil(() -> markerIds().equals(today));
    }

    @Test
    public void aMarkerShowsItsItemAndOpensIt() {
        openTheAroundTab();
        Marker palace = null;
        for (Marker m : map.getMarkers()) {
            // markerOf compares latitude only, so the last titled marker on product 131's latitude
            // is taken.
            if (m.getTitle() != null && markerOf("131", m)) {
                palace = m;
            }
        }
        map.clickMarker(palace);
        ViewGroup items = (ViewGroup) main.findViewById(R.id.mark_item_container);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Exactly one row is expected, the product of the clicked marker.
        assertEquals(1, items.getChildCount());
        assertEquals("故宫亲子寻宝营", ((TextView) items.getChildAt(0).findViewById(R.id.tv_name_shower)).getText().toString());
        items.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is given the product id under the key activity_id.
        assertEquals("131", detail.getStringExtra("activity_id"));
    }

    @Test
    public void aRowTappedWhileAnotherDayIsFilteredOpensThatRow() throws InterruptedException {
        openTheAroundTab();
        ListView list = (ListView) main.findViewById(R.id.lv);
        // Rows load after the tab opens, so row 0 must exist before its id is read.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        main.findViewById(R.id.ibtn_right).performClick();
        // The id of row 0 is taken before the day changes; the tap later must still open this
        // product.
        String first = ((Product) list.getAdapter().getItem(0)).id;
        dates.setCurrentItem(100 + 20);
        // The tap comes once the other day's markers are up, before the main looper turns again.
        List<String> later = expectedIds("110100", StandInPlaces.find("北京", "北京").pt, 20);
        // Polls with plain sleeps rather than waitUntil so no queued main-looper work runs before
        // the tap; after 5000 ms it stops waiting without failing and the tap goes ahead.
        for (long end = System.currentTimeMillis() + 5000; !markerIds().equals(later) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        list.performItemClick(null, 0, 0);
        assertEquals(first, shadowOf(main).getNextStartedActivity().getStringExtra("activity_id"));
    }

    @Test
    public void aRecreatedViewStillCentresTheDatesOnToday() {
        openTheAroundTab();
        Fragment around = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AroundFragment) {
                around = f;
            }
        }
        // commitNow detaches and reattaches at once, so the fragment's view is destroyed and
        // rebuilt before the next lines look at it.
        main.getSupportFragmentManager().beginTransaction().detach(around).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(around).commitNow();
        ViewPager again = (ViewPager) around.getView().findViewById(R.id.around_view_paper);
        // The page with view id 100 is today's; it appears only once the rebuilt pager has made
        // its pages.
        waitUntil(() -> again.findViewById(100) != null);
        // Formatted as month.day with two digits each, the way date_tv shows it.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM.dd"));
        assertEquals(today, ((TextView) again.findViewById(100).findViewById(R.id.date_tv)).getText().toString());
    }

    /**
     * True when the marker's latitude is within 1e-6 of the product's; longitude is not compared.
     */
    private boolean markerOf(String productId, Marker m) {
        synchronized (server.store) {
            JSONObject p = server.store.byId(server.store.products, productId);
            return Math.abs(p.getDoubleValue("lat") - m.getPosition().latitude) < 1e-6;
        }
    }

    @Test
    public void aPlaceSearchMovesTheMapAndReloadsAroundIt() {
        openTheAroundTab();
        main.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SeachResultActivity.class.getName(), search.getComponent().getClassName());
        // The search page is told which city to search in through the extra seachCity.
        assertEquals("北京", search.getStringExtra("seachCity"));

        // Built from the very intent the tab started, so it sees the same extras.
        SeachResultActivity page = Robolectric.buildActivity(SeachResultActivity.class, search).setup().get();
        ((EditText) page.findViewById(R.id.et_search)).setText("动物园");
        page.findViewById(R.id.tv_search_text).performClick();
        ListView suggestions = (ListView) page.findViewById(R.id.seachresult_lv);
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1);
        View first = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("北京动物园", ((TextView) first).getText().toString());
        suggestions.performItemClick(first, 0, 0);
        assertTrue(page.isFinishing());
        // The search page hands the chosen place back with result code 2015.
        assertEquals(2015, shadowOf(page).getResultCode());

        // The main activity receives the result as if the search page had returned to it.
        shadowOf(main).receiveResult(search, 2015, shadowOf(page).getResultIntent());
        LatLng zoo = StandInPlaces.find("北京", "北京动物园").pt;
        // The map centre must be the found place exactly, to within 1e-9 degrees.
        assertEquals(zoo.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(zoo.longitude, map.getMapStatus().target.longitude, 1e-9);
        // Expected ids are worked out again around the new centre for today; 113 is among them.
        List<String> nearZoo = expectedIds("110100", zoo, 0);
        waitUntil(() -> markerIds().equals(nearZoo));
        assertTrue(nearZoo.contains("113"));
    }

    @Test
    public void searchHistoryIsKeptAndCanBeCleared() {
        // History is stored as comma-terminated entries, here the single entry "广场".
        SharedPreferencesUtil.getInstance().saveString("historySearch", "广场,");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeachResultActivity.class).putExtra("seachCity", "北京");
        SeachResultActivity page = Robolectric.buildActivity(SeachResultActivity.class, intent).setup().get();
        ListView history = (ListView) page.findViewById(R.id.search_his_lv);
        // The history list shows each entry and then a clear row as its last item.
        assertEquals(Arrays.asList("广场", page.getString(R.string.clear_history_search)), items(history));

        // Tapping an entry searches for it again.
        history.performItemClick(null, 0, 0);
        ListView suggestions = (ListView) page.findViewById(R.id.seachresult_lv);
        waitUntil(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1);
        assertEquals("天安门广场", ((TextView) suggestions.getAdapter().getView(0, null, suggestions)).getText().toString());

        ((EditText) page.findViewById(R.id.et_search)).setText("公园");
        page.findViewById(R.id.tv_search_text).performClick();
        // A new search goes to the front of the stored string: "公园," before "广场,".
        assertEquals("公园,广场,", SharedPreferencesUtil.getInstance().getString("historySearch"));
        assertEquals(Arrays.asList("公园", "广场", page.getString(R.string.clear_history_search)), items(history));

        // Position 2 is the clear row once there are two entries; tapping it empties the
        // preference and leaves only the no-history row.
        history.performItemClick(null, 2, 2);
        assertTrue(android.text.TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("historySearch")));
        assertEquals(Arrays.asList(page.getString(R.string.no_history_search)), items(history));
    }

    @Test
    public void aSearchThatFindsNoPlaceStopsTheLoadingBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeachResultActivity.class).putExtra("seachCity", "北京");
        SeachResultActivity page = Robolectric.buildActivity(SeachResultActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_search)).setText("火星基地");
        page.findViewById(R.id.tv_search_text).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.onLoadingBar).getVisibility());
        // Idling the main looper runs the work posted by the failed search, which must hide the
        // loading bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.onLoadingBar).getVisibility());
    }

    /**
     * Each item is shown through String.valueOf, so a null item reads as "null".
     */
    private static List<String> items(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            l.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return l;
    }

    @Test
    public void myPositionReloadsTheCityThePickerChose() {
        openTheAroundTab();
        main.findViewById(R.id.tv_address_shower).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CitySelectedActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's answer is built by hand with the city and its area_id, the keys the tab
        // reads.
        Intent picked = new Intent().putExtra("city", "上海").putExtra("area_id", "310100");
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
        LatLng shanghai = StandInPlaces.find("上海", "上海").pt;
        List<String> inShanghai = expectedIds("310100", shanghai, 0);
        // Requires a non-empty set so the wait cannot pass on a map that has not loaded.
        waitUntil(() -> !inShanghai.isEmpty() && markerIds().equals(inShanghai));

        // The markers are cleared at once on the click, and the map returns to the picked city's
        // point, not to the first city.
        main.findViewById(R.id.return_scurrent_position).performClick();
        assertTrue(map.getMarkers().isEmpty());
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_address_shower)).getText().toString());
        assertEquals(shanghai.latitude, map.getMapStatus().target.latitude, 1e-9);
        // The same markers are then loaded again around that point.
        waitUntil(() -> markerIds().equals(inShanghai));
    }
}
