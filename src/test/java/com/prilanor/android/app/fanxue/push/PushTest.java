/*
 * Broadcasts JPush intents to the application and checks what PushReceiver leaves behind: a saved
 * registration id, a launcher start while the app is closed, or an overlay window while
 * MainActivity is up. send is the only delivery path and idles the main looper, so receivers and
 * the work they post have finished before any assertion. pushWindow finds the overlay by scanning
 * every view held by the shadow WindowManager for the map button, so the tests depend on that id
 * being present only in the push layout. MESSAGE carries the id, name, address, time and
 * coordinates that the window, the map intent and the detail intent are checked against.
 */
package com.prilanor.android.app.fanxue.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.UiSteps;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.welcome.LauncherActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.jpush.android.api.JPushInterface;

/** JPush broadcasts, sent to the app as the push service sends them, reach PushReceiver and do their jobs. */
public class PushTest extends ServerTestBase {
    /**
     * Extra payload of an opened notification: the id becomes the detail screen's activity_id,
     * name and address fill the window, and lat and lng become the map query.
     */
    private static final String MESSAGE = "{\"id\":\"401\",\"name\":\"深圳湾亲子观鸟\",\"address\":\"南山区滨海大道\","
            + "\"plan_time\":\"1767268800\",\"lng\":\"113.9579\",\"lat\":\"22.5231\"}";

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver and
        // whatever it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened() {
        // Tests that need another payload call putExtra again with the same key, which replaces
        // this one.
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, MESSAGE);
    }

    /** The push window on the screen, or null. */
    private static View pushWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View push = null;
        // If several windows match, the last one wins; once the window is removed none match and
        // null is returned.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window.findViewById(R.id.iv_make_address) != null) {
                push = window;
            }
        }
        return push;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapAppIsGivenTheWholeNameAndThePlace() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        PackageInfo amap = new PackageInfo();
        // Installing a package under a map app's name gives the map button an app to hand the
        // place to.
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        // The name contains an ampersand, so the asserts below show it arrives as one poiname
        // value and is not split into a separate query parameter.
        send(opened().putExtra(JPushInterface.EXTRA_EXTRA, MESSAGE.replace("深圳湾亲子观鸟", "亲子观鸟&科普讲座")));
        pushWindow().findViewById(R.id.iv_make_address).performClick();
        // The map button first asks for confirmation; only confirming starts the map activity.
        UiSteps.confirmDialog();

        // getNextStartedActivity returns the next start recorded on the application that the test
        // has not yet taken.
        Uri map = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("亲子观鸟&科普讲座", map.getQueryParameter("poiname"));
        assertEquals("22.5231", map.getQueryParameter("lat"));
        assertEquals("113.9579", map.getQueryParameter("lon"));
    }

    @Test
    public void theRegistrationIdIsSavedForLogin() {
        // The registration broadcast alone is enough for the id to be stored under the jpushId
        // key.
        send(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-0001"));
        assertEquals("reg-0001", SharedPreferencesUtil.getInstance().getString("jpushId"));
    }

    @Test
    public void anOpenedNotificationStartsTheClosedAppWhichThenShowsTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity has been built, so the app counts as closed and the receiver starts
        // LauncherActivity with the raw message as pushInfo instead of drawing a window.
        send(opened());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(MESSAGE, start.getStringExtra("pushInfo"));

        // Building the launcher with that intent hands the message to FXApplication, and the
        // MainActivity built next reads it from there and shows the window.
        Robolectric.buildActivity(LauncherActivity.class, start).setup();
        assertEquals(MESSAGE, FXApplication.getInstance().getPushTranslateInfo());
        Robolectric.buildActivity(MainActivity.class).setup();
        View window = pushWindow();
        assertEquals("深圳湾亲子观鸟", text(window, R.id.tv_title));
    }

    @Test
    public void anOpenedNotificationShowsThePushWindowInTheOpenApp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Once MainActivity is set up the application reports itself open, which is what makes the
        // receiver draw the window directly.
        assertTrue(FXApplication.getInstance().isAppOpen());
        send(opened());
        View window = pushWindow();
        assertEquals("深圳湾亲子观鸟", text(window, R.id.tv_title));
        assertEquals("南山区滨海大道", text(window, R.id.tv_address));
        // The time field is plan_time turned by the app into a year-month-day string.
        assertEquals("2026-01-01", text(window, R.id.tv_time));

        // The map button asks before opening the map app, in a window of its own over the push window.
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMap);
        window.findViewById(R.id.iv_make_address).performClick();
        // The check is on the window type, so a dialog attached as an ordinary activity window
        // would fail it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);

        // Closing the system dialogs clears the window.
        send(opened());
        assertNotNull(pushWindow());
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertNull(pushWindow());

        send(opened());
        // tv_detail opens the detail screen, passing the message id as activity_id.
        pushWindow().findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("401", detail.getStringExtra("activity_id"));
    }
}
