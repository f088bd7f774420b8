/*
 * Robolectric tests of the start sequence, with ShadowHostGeocoder installed through @Config so
 * that a test can inject a location fix. launch builds LauncherActivity from a MAIN/LAUNCHER
 * intent, injects a Shenzhen fix and waits until tv_scan is visible. runLauncher then advances the
 * main looper three seconds and returns the screen the launcher starts next. The saved
 * "hasSeeGuidePage" flag decides between the guide and the home screen. The home lists are
 * compared against fresh answers from the stub server for the same area.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.ShadowHostGeocoder;
import com.prilanor.android.app.fanxue.appfunctionpart.login.LoginActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's start: launcher (location, city, splash ad), the guide on a first start, then the home tab. */
@Config(shadows = ShadowHostGeocoder.class)
public class StartTest extends ServerTestBase {

    /** Starts the app as the launcher does, located in Shenzhen, and waits for the splash ad. */
    private static LauncherActivity launch() {
        // The intent carries the launcher's action and category and names LauncherActivity
        // explicitly.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // The fix is injected after setup, so it answers the location request the launcher has
        // already made.
        ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路");
        waitUntil(() -> launcher.findViewById(R.id.tv_scan).getVisibility() == View.VISIBLE);
        return launcher;
    }

    /** The launcher's splash ad runs out; returns the next screen. */
    private static Intent runLauncher() {
        LauncherActivity launcher = launch();
        // Advances the main looper's clock by three seconds so the splash timer fires and the
        // launcher moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesFromTheLauncherThroughTheGuideToTheHomeTab() {
        Intent next = runLauncher();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The located city resolves to area 440300 and is marked as open.
        assertEquals("440300", FXApplication.getInstance().getArea_id());
        assertTrue(FXApplication.getInstance().getIsLocationCityOpen());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_go_next).getVisibility());
        guide.findViewById(R.id.tv_go_scan).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final ListView tickets = home.findViewById(R.id.ticket_listView);
        final ListView hot = home.findViewById(R.id.hot_recommend_listView);
        // Polled because the ticket and recommendation lists fill only after their requests
        // answer.
        waitUntil(() -> tickets.getCount() > 0 && hot.getCount() > 0);
        assertEquals("深圳市", ((TextView) home.findViewById(R.id.tv_address_shower)).getText().toString());
        Map<String, String> area = new HashMap<>();
        area.put("area_id", "440300");
        // Asks the server for the same area so the first rows can be compared with what the server
        // returns.
        JSONObject index = server.call("index/index", area).getJSONObject("result");
        assertEquals(index.getJSONArray("q_ticket2").getJSONObject(0).getString("name"),
                ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        ListView packs = home.findViewById(R.id.red_pack_listView);
        assertEquals(index.getJSONArray("q_redpack2").getJSONObject(0).getString("title"),
                ((TextView) packs.getChildAt(0).findViewById(R.id.tv_hb_name)).getText().toString());
        assertEquals(server.call("activity/hot_recommend", area).getJSONArray("result").getJSONObject(0).getString("name"),
                ((TextView) hot.getChildAt(0).findViewById(R.id.hot_recommend_name)).getText().toString());
    }

    @Test
    public void theGuideAlsoLeadsToLoginOrRegister() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Building the guide alone is enough to set the flag.
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("hasSeeGuidePage"));
        guide.findViewById(R.id.tv_go_login_or_register).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra sends the login screen on to the main page.
        assertTrue(login.getBooleanExtra("isForceToMainPageAnyWay", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aLaterStartSkipsTheGuide() {
        // The flag is set before launch, so the launcher goes straight to the home screen.
        SharedPreferencesUtil.getInstance().saveBoolean("hasSeeGuidePage", true);
        LauncherActivity launcher = launch();
        // Tapping tv_scan skips the rest of the splash wait.
        launcher.findViewById(R.id.tv_scan).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheSplashAdOpensItsActivityOverTheNextScreen() {
        LauncherActivity launcher = launch();
        launcher.findViewById(R.id.iv_adv).performClick();
        Intent ad = shadowOf(launcher).getNextStartedActivity(); // the latest first
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), ad.getComponent().getClassName());
        Map<String, String> show = new HashMap<>();
        show.put("posi", "1");
        show.put("area_id", "440300");
        // The ad's url from show_ad for position 1 and area 440300 is passed as the activity_id
        // extra.
        assertEquals(server.call("adspecial/show_ad", show).getJSONObject("result").getString("url"), ad.getStringExtra("activity_id"));
        // Behind the ad comes the guide, because this test's fresh preferences do not have the
        // flag set.
        assertEquals(GuideActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFixAfterTheSplashIsLeftStartsNoCityRequest() {
        AtomicInteger cityLists = countFinished("city/lists");
        // The launcher is taken all the way to destroy before any fix arrives.
        Robolectric.buildActivity(LauncherActivity.class).setup().pause().stop().destroy();
        ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路");
        // Waits one second of wall-clock time and then expects no city/lists request to have
        // finished.
        long end = System.currentTimeMillis() + 1000; // time for the answer to a request the fix would start
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, cityLists.get());
    }

    @Test
    public void withNoNetworkTheSplashGoesOnAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // At 2900 ms the launcher is still open; the further 100 ms reaches the three-second mark
        // and it moves on to the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
