/*
 * Drives MainActivity and CitySelectedActivity under Robolectric against the server from
 * ServerTestBase. It checks that the home tab follows the chosen or located city, that the picker
 * filters by side-bar letter and by search text, and that offline start, the version check,
 * sign-out and the cooperation call behave as expected. openHome seeds FXApplication with an open
 * located city and waits for the ticket list, so most tests begin from a loaded home tab. answer
 * and firstTicketOf read what the server holds right now, so assertions compare screen rows with
 * live server data rather than fixed names. countFinished supplies per-route counters that tests
 * read only after a wall-clock wait.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.ShadowHostGeocoder;
import com.prilanor.android.app.fanxue.appfunctionpart.around.CitySelectedActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.HomePageImgCache;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.prilanor.android.app.fanxue.widget.sortlist.SortAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The main screen and its home tab (MainFragment): city, city picker, offline ad cache, version check, call button. */
@Config(shadows = ShadowHostGeocoder.class)
public class HomeTabTest extends ServerTestBase {

    /** The home screen as the launcher leaves it after locating the device in Shenzhen, with its data loaded. */
    private static ActivityController<MainActivity> openHome() {
        // These values are written to the application singleton before buildActivity, so the
        // activity already sees a located, open city during setup();
        // aLocatedCityThatIsNotOpenFallsBackToTheDefaultCityAndOffersThePicker skips this and has
        // to wait for a fix instead.
        FXApplication app = FXApplication.getInstance();
        app.setLocationName("深圳市");
        app.setLocation_id("440300");
        app.setArea_id("440300");
        app.setAreaName("深圳市");
        app.setIsLocationCityOpen(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView tickets = home.get().findViewById(R.id.ticket_listView);
        // A non-empty ticket list means the index/index answer has been bound, so callers can
        // compare its rows with firstTicketOf straight away.
        waitUntil(() -> tickets.getCount() > 0);
        return home;
    }

    private static String firstTicket(Activity home) {
        ListView tickets = home.findViewById(R.id.ticket_listView);
        // Returns null instead of throwing when no rows are laid out yet, so waitUntil can keep
        // polling it while the list is still filling.
        return tickets.getChildCount() == 0 ? null
                : ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    /** What the stand-in's index/index or another call answers for an area. */
    private static JSONObject answer(String route, String areaId) {
        // The answer is read from the server by route and area, so tests compare the screen with
        // whatever the server currently holds instead of hard-coded names.
        Map<String, String> params = new HashMap<>();
        params.put("area_id", areaId);
        return server.call(route, params);
    }

    private static String firstTicketOf(String areaId) {
        // Takes the name of the first entry of result.q_ticket2, which the tests expect to be the
        // first row of ticket_listView; it throws when that array is missing or empty.
        return answer("index/index", areaId).getJSONObject("result").getJSONArray("q_ticket2").getJSONObject(0).getString("name");
    }

    /**
     * Scans only rows currently laid out as children, not the whole adapter, so a city scrolled
     * off screen reads as absent; it returns the name TextView, which tests click or null-check.
     */
    private static View cityRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.sort_city_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return tv;
            }
        }
        return null;
    }

    @Test
    public void pickingAnotherCityReloadsTheHomeTabForIt() {
        final MainActivity home = openHome().get();
        assertEquals(firstTicketOf("440300"), firstTicket(home));

        // Tapping the address starts the picker for a result, and the home tab must later receive
        // that result under request code 101.
        home.findViewById(R.id.tv_address_shower).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        // The picker is built from the exact intent the home screen started, so any extras that
        // intent carries reach it.
        CitySelectedActivity picker = Robolectric.buildActivity(CitySelectedActivity.class, pick.intent).setup().get();
        final ListView cities = ((PullToRefreshListView) picker.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        waitUntil(() -> cityRow(cities, "北京市") != null);
        cityRow(cities, "北京市").performClick();
        // Tapping a city must set a result and finish the picker, because that result is what
        // receiveResult hands back next.
        assertTrue(picker.isFinishing());

        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered by hand.
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 110100 is the area id this test pairs with 北京市; the home tab must reload both the ticket
        // list and the hot list for it, store it in FXApplication and show the name.
        final String beijing = firstTicketOf("110100");
        waitUntil(() -> beijing.equals(firstTicket(home)));
        assertEquals("110100", FXApplication.getInstance().getArea_id());
        assertEquals("北京市", ((TextView) home.findViewById(R.id.tv_address_shower)).getText().toString());
        final ListView hot = home.findViewById(R.id.hot_recommend_listView);
        final String hotInBeijing = answer("activity/hot_recommend", "110100").getJSONArray("result").getJSONObject(0).getString("name");
        waitUntil(() -> hot.getChildCount() > 0
                && hotInBeijing.equals(((TextView) hot.getChildAt(0).findViewById(R.id.hot_recommend_name)).getText().toString()));
    }

    @Test
    public void theCityPickerFindsACityByNameOrLetter() {
        CitySelectedActivity picker = Robolectric.buildActivity(CitySelectedActivity.class).setup().get();
        final ListView cities = ((PullToRefreshListView) picker.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        waitUntil(() -> cityRow(cities, "北京市") != null);
        View sideBar = picker.findViewById(R.id.sidebar);
        // With 27 equal bands down the bar, band index 18 spans 18/27 to 19/27 of the height, so
        // 18.5/27 hits its middle and small layout rounding still lands on the same letter.
        float yOfS = sideBar.getHeight() * 18.5f / 27; // the 19th of the side bar's 27 letters
        // Only ACTION_DOWN is sent, so the hint and the jump must happen on touch-down; the queued
        // main-looper work runs before the assertions.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, yOfS, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S", ((TextView) picker.findViewById(R.id.tv_hint)).getText().toString());
        // The header count is added because ListView positions include headers, while
        // SortAdapter's section positions do not.
        assertEquals(cities.getHeaderViewsCount() + ((SortAdapter) ((HeaderViewListAdapter) cities.getAdapter())
                .getWrappedAdapter()).getPositionForSection('S'), cities.getSelectedItemPosition());
        ((TextView) picker.findViewById(R.id.et_search)).setText("广");
        picker.findViewById(R.id.ibtn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cityRow(cities, "广州市"));
        assertNull(cityRow(cities, "北京市"));
        ((TextView) picker.findViewById(R.id.et_search)).setText("s");
        picker.findViewById(R.id.ibtn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cityRow(cities, "上海市"));
        assertNotNull(cityRow(cities, "深圳市"));
        assertNull(cityRow(cities, "广州市"));
    }

    @Test
    public void aLocatedCityThatIsNotOpenFallsBackToTheDefaultCityAndOffersThePicker() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // FXApplication was not seeded here, so the screen learns its city from this fix, which
        // arrives after setup(); the no_open_up_hint dialog shows that 杭州市 is not open.
        ShadowHostGeocoder.fix(30.2741, 120.1551, "杭州市", "西湖区");
        final String hint = home.getString(R.string.no_open_up_hint);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && hint.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString()));
        // The located name is still stored, but the city shown and the tickets loaded fall back to
        // 深圳市.
        assertEquals("杭州市", FXApplication.getInstance().getLocationName());
        assertEquals("深圳市", ((TextView) home.findViewById(R.id.tv_address_shower)).getText().toString());
        final ListView tickets = home.findViewById(R.id.ticket_listView);
        waitUntil(() -> tickets.getCount() > 0);

        // Confirming the hint dialog opens the same picker as tapping the address, under request
        // code 101.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(101, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void laterFixesNeitherLoadTheCitiesAgainNorAddAPageToTheHotList() {
        // The counter is taken before the activity is built, so the first city/lists call is
        // counted.
        AtomicInteger cityLists = countFinished("city/lists");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView hot = home.findViewById(R.id.hot_recommend_listView);
        ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路");
        waitUntil(() -> hot.getCount() > 0);
        int firstPage = hot.getCount();
        for (int i = 0; i < 2; i++) {
            // Advancing the main looper two seconds between fixes lets any handler work scheduled
            // by the previous fix run before the next fix arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路");
        }
        // Answers come back on other threads, so this wall-clock second gives any request started
        // by a repeated fix time to finish and be counted.
        long end = System.currentTimeMillis() + 1000; // time for the answers to any later fix
        waitUntil(() -> System.currentTimeMillis() > end);
        // One city-list load and an unchanged hot-list count show that only the first fix loaded
        // data.
        assertEquals(1, cityLists.get());
        assertEquals(firstPage, hot.getCount());
    }

    @Test
    public void aHomeScreenLeftBeforeItsCityIsFoundLoadsNothingLater() {
        AtomicInteger homeLoads = countFinished("index/index");
        // The activity is torn down right after setup, before any fix arrives.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Eight seconds of looper time runs out any timeout that would start a home load on its
        // own; index/index must still never finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        long end = System.currentTimeMillis() + 1000; // time for the answer to a load the timeout would start
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, homeLoads.get());
    }

    @Test
    public void signingOutLeavesTheMineTabForTheHomeTab() {
        MainActivity home = openHome().get();
        ViewGroup bar = home.findViewById(R.id.table_bar);
        // Child 3 of the tab bar opens the mine tab, which adds a second fragment beside the home
        // one.
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, home.getSupportFragmentManager().getFragments().size());

        // The sign-out broadcast must drop the mine fragment and re-check the first tab's radio
        // button.
        home.sendBroadcast(new Intent("fanxue.action.all.sign.out"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertTrue(((RadioButton) ((ViewGroup) bar.getChildAt(0)).getChildAt(0)).isChecked());
    }

    @Test
    public void withNoNetworkTheHomeTabShowsTheAdsCachedByTheLastOnlineStart() {
        ActivityController<MainActivity> online = openHome();
        // Opens the Realm named home_page_img_cache on the application context, so the test reads
        // the cache the online start wrote.
        final Realm realm = Realm.getInstance(new RealmConfiguration.Builder(FXApplication.getInstance()).name("home_page_img_cache").build());
        // Waiting for the second row's byte string as well as the row count makes sure the cache
        // is complete before the online screen is torn down.
        waitUntil(() -> realm.where(HomePageImgCache.class).findAll().size() == 2
                && realm.where(HomePageImgCache.class).findAll().get(1).getByteStr() != null);
        online.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) FXApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next start see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two indicator dots must match the two cached ads, and the first page must have a
        // drawable even though there is no network.
        assertEquals(2, ((LinearLayout) offline.findViewById(R.id.ll_adv_index_container)).getChildCount());
        ViewPager pager = offline.findViewById(R.id.adv_view_pager);
        ImageView page = (ImageView) ((ViewGroup) pager).getChildAt(0);
        assertNotNull(page.getDrawable());
        assertEquals(offline.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVersionCheckOffersTheNewerApkAndDownloadsIt() {
        MainActivity home = openHome().get();
        // The dialog appears only if the server offers a newer version than the app, which the
        // test relies on without any setup of its own.
        final String hint = home.getString(R.string.find_new_version_allow_to_update);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && hint.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // A query with no filter returns every enqueued download; exactly one must exist, and it
        // must point at the server's apk path.
        Cursor downloads = dm.query(new DownloadManager.Query());
        assertEquals(1, downloads.getCount());
        downloads.moveToFirst();
        assertEquals(server.baseUrl() + "/files/fanxue-2.0.3.apk", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void theGreyPhoneIconOffersTheCooperationCall() {
        MainActivity home = openHome().get();
        // The call waits for confirmation: only btn_confirm in the dialog starts an ACTION_CALL
        // activity.
        home.findViewById(R.id.iv_cooperation).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(home.getString(R.string.confirm_to_cooperation), ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }
}
