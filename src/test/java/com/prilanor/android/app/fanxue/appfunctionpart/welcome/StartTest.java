package com.prilanor.android.app.fanxue.appfunctionpart.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.ShadowHostGeocoder;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The app's start: launcher (location, city, splash ad), the guide on a first start, then the home tab. */
@Config(shadows = ShadowHostGeocoder.class)
public class StartTest extends ServerTestBase {

    /** Starts the app as the launcher does, in Shenzhen, and lets the splash ad run out; returns the next screen. */
    static Intent runLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        ShadowHostGeocoder.fix(22.5431, 114.0579, "深圳市", "福田区福中路");
        waitUntil(() -> launcher.findViewById(R.id.tv_scan).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesFromTheLauncherThroughTheGuideToTheHomeTab() {
        Intent next = runLauncher();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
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
        waitUntil(() -> tickets.getCount() > 0 && hot.getCount() > 0);
        assertEquals("深圳市", ((TextView) home.findViewById(R.id.tv_address_shower)).getText().toString());
        assertEquals("深圳欢乐谷门票", ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        ListView packs = home.findViewById(R.id.red_pack_listView);
        assertEquals("通用5元红包", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_hb_name)).getText().toString());
        assertEquals("深圳欢乐谷", ((TextView) hot.getChildAt(0).findViewById(R.id.hot_recommend_name)).getText().toString());
    }

    @Test
    public void aLaterStartSkipsTheGuide() {
        SharedPreferencesUtil.getInstance().saveBoolean("hasSeeGuidePage", true);
        Intent next = runLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
