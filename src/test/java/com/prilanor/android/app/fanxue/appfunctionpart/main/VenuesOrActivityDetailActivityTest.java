/*
 * Each test runs as user 1, saved on the device. It opens the detail page with only an activity_id
 * and waits until the name shown matches the product in the server store. Tests then switch tabs
 * through the radio buttons, click the page's actions and read back views, started intents,
 * dialogs, toasts, the Tencent share capture, and the store's comments and collects. Several tests
 * change a stored product before opening the page and put the old value back in finally; others
 * point ApiServer.BASE_URL_PROPERTY at an unreachable port to make a load fail, and restore it
 * afterwards.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.dialog.ShareDialog;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** A product's page: banner, info, tickets, intro, comments; collect, share, route, call, plan, outside sellers. */
public class VenuesOrActivityDetailActivityTest extends ServerTestBase {
    /**
     * Set by open; every test calls open before it uses this field.
     */
    private VenuesOrActivityDetailActivity activity;

    @Before
    public void loggedIn() {
        // The user is saved on the device only; no server call is made.
        UserInfo user = new UserInfo();
        user.id = "1";
        user.username = "13800000001";
        user.nickname = "乐乐妈妈";
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    /** Opens the page as ClassifyFragment does: activity_id only, no lbs. */
    private JSONObject open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenuesOrActivityDetailActivity.class)
                .putExtra("activity_id", id);
        // The product is read from the store after the page is built, and waiting on the name
        // means the detail request has been answered before the caller checks any view.
        activity = Robolectric.buildActivity(VenuesOrActivityDetailActivity.class, intent).setup().get();
        JSONObject product;
        synchronized (server.store) {
            product = server.store.byId(server.store.products, id);
        }
        TextView name = (TextView) activity.findViewById(R.id.tv_name);
        waitUntil(() -> product.getString("name").equals(name.getText().toString()));
        return product;
    }

    /**
     * The radio click queues the fragment change, and idling the main looper runs it so the
     * fragment and its view exist. The first fragment of the wanted type is returned; if there is
     * none, the test fails with an AssertionError.
     */
    private View tab(int radioId, Class<? extends Fragment> type) {
        activity.findViewById(radioId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static String rowText(View row) {
        // Reads the text of child 1 of a detail row, the view after the row's first child.
        return ((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString();
    }

    @Test
    public void pageShowsImagesInfoTicketsIntroAndComments() {
        JSONObject product = open("131");
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.ll_adv_index_container);
        // Four index dots mean four banner images; the default banner background is then gone.
        waitUntil(() -> dots.getChildCount() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.default_avd_bg).getVisibility());
        assertEquals(product.getString("address"), rowText(activity.findViewById(R.id.product_detail_address_layout)));
        assertEquals("09:00-16:30", rowText(activity.findViewById(R.id.product_detail_remark_layout)));
        assertTrue(rowText(activity.findViewById(R.id.product_detail_price_layout)).startsWith("\uffe530"));
        assertEquals("820人喜欢", ((TextView) activity.findViewById(R.id.tv_favor_count)).getText().toString());

        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.ll_tickets_type_container);
        // Product 131 has one ticket group with three ticket kinds; the first is 成人票.
        assertEquals(1, groups.getChildCount());
        ViewGroup tickets = (ViewGroup) groups.getChildAt(0).findViewById(R.id.ll_type_container);
        assertEquals(3, tickets.getChildCount());
        assertEquals("成人票", ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_ticket_name)).getText().toString());
        assertEquals("\uffe560", ((TextView) tickets.getChildAt(0).findViewById(R.id.tv_ticket_price)).getText().toString());

        View intro = tab(R.id.rb_photo, VADPhotosFragment.class);
        WebView web = (WebView) intro.findViewById(R.id.introduce_webView);
        // The intro is loaded as HTML data with a base URL, and that data must contain the
        // product's address.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(product.getString("address")));
        ViewGroup related = (ViewGroup) intro.findViewById(R.id.recommend_activity_content);
        waitUntil(() -> related.getChildCount() == 1);

        View comments = tab(R.id.rb_comment, VADCommentFragment.class);
        // The floating comment button is shown once the comment tab is active.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_fbutton).getVisibility());
        ViewGroup rows = (ViewGroup) comments.findViewById(R.id.comment_content);
        TextView count = (TextView) comments.findViewById(R.id.tv_total_comment_count);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("2条评价", count.getText().toString());
        GridView images = (GridView) rows.getChildAt(0).findViewById(R.id.noScrollGridView);
        assertEquals(2, images.getAdapter().getCount());

        // the second comment (62) is not liked by user 1 yet
        TextView like = (TextView) rows.getChildAt(1).findViewById(R.id.tv_zan_shower);
        // The like count changes to 1 after the server accepts the like, and comment 62's
        // praised_by in the store then holds user 1.
        like.performClick();
        waitUntil(() -> "1".equals(like.getText().toString()));
        synchronized (server.store) {
            assertTrue(server.store.byId(server.store.comments, "62").getJSONArray("praised_by").contains("1"));
        }

        // a new comment: the tab refreshes to the server's list, not the old one plus the new one
        Map<String, String> comment = new HashMap<>();
        comment.put("user_id", "1");
        comment.put("activity_id", "131");
        comment.put("star", "3");
        comment.put("content", "第二次来");
        // The comment is posted straight to the server; the broadcast is what tells the page to
        // reload its list.
        assertEquals(0, server.call("activity/add_evaluate", comment).getIntValue("status"));
        activity.sendBroadcast(new Intent("fanxue.action.activity.comment.success"));
        // Three rows with the new comment first show the list came back from the server: the old
        // two plus one.
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("3条评价", count.getText().toString());
        assertEquals("第二次来", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content_shower)).getText().toString());
    }

    /**
     * Returns user 1's collect row of kind 1 for this activity, or null if there is none, reading
     * under the store lock.
     */
    private JSONObject collectOf(String activityId) {
        synchronized (server.store) {
            for (JSONObject c : server.store.collects) {
                if ("1".equals(c.getString("user_id")) && c.getIntValue("kind") == 1 && activityId.equals(c.getString("target"))) {
                    return c;
                }
            }
            return null;
        }
    }

    @Test
    public void collectAndUncollectAreKeptByTheServer() {
        // Each collect click is followed by a reload of activity/show_intro; counting finished
        // requests lets the test wait for that reload instead of for a drawable change.
        AtomicInteger intros = countFinished("activity/show_intro");
        open("131");
        ImageButton collect = (ImageButton) activity.findViewById(R.id.ibtn_add);
        // getCreatedFromResId tells which drawable the button shows: icon_collection when not
        // collected, circle_has_collection when collected.
        assertEquals(R.drawable.icon_collection, shadowOf(collect.getDrawable()).getCreatedFromResId());
        int before = intros.get();
        collect.performClick();
        waitUntil(() -> intros.get() == before + 1);
        assertNotNull(collectOf("131"));
        // The button is enabled again after the first reply, so the second click is accepted.
        assertTrue(collect.isEnabled());
        assertEquals(R.drawable.circle_has_collection, shadowOf(collect.getDrawable()).getCreatedFromResId());

        collect.performClick();
        waitUntil(() -> intros.get() == before + 2);
        assertEquals(null, collectOf("131"));
        assertEquals(R.drawable.icon_collection, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareRouteCallAndPlanReachTheirTargets() {
        JSONObject product = open("131");
        activity.findViewById(R.id.ibtn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        // lastShareToQzone is static, so it is cleared before the click to make sure the value
        // comes from this share; the grid position passed is ShareDialog.TYPE_QQ_ZONE, and
        // choosing it closes the dialog.
        Tencent.lastShareToQzone = null;
        ((GridView) share.findViewById(R.id.NoScrollGridView)).performItemClick(null, ShareDialog.TYPE_QQ_ZONE, 0);
        assertFalse(share.isShowing());
        assertNotNull(Tencent.lastShareToQzone);
        assertEquals(product.getString("name"), Tencent.lastShareToQzone.getString(QzoneShare.SHARE_TO_QQ_SUMMARY));
        assertEquals("http://m.learnapp.example/index.php/activity/show?id=131",
                Tencent.lastShareToQzone.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals(1, Tencent.lastShareToQzone.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL).size());

        // no map app: the route is refused with a hint
        activity.findViewById(R.id.iv_plan_address_path).performClick();
        assertEquals(activity.getString(R.string.no_baidumap_app), ShadowToast.getTextOfLatestToast());
        // with the Baidu map app the route goes there, to the page's own position (no lbs was passed)
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Installing a package with the map app's name in the shadow package manager makes the
        // page find the app; the route then waits for the confirm button of a dialog.
        shadowOf(activity.getPackageManager()).installPackage(baiduMap);
        activity.findViewById(R.id.iv_plan_address_path).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        // The geo URI begins with the product's lat and then its lng, read from the store as
        // doubles and joined by string concatenation.
        assertTrue(map.getDataString().startsWith("geo:" + product.getDoubleValue("lat") + "," + product.getDoubleValue("lng")));

        activity.findViewById(R.id.iv_make_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        // Calling also goes through a confirm dialog and then starts ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.getAction());

        activity.findViewById(R.id.ibtn_add_to_plan).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        // PlanActivity gets actvitiy_id, with that spelling, and the product's start_date as date.
        assertEquals("131", plan.getStringExtra("actvitiy_id"));
        assertEquals(product.getString("start_date"), plan.getStringExtra("date"));
    }

    @Test
    public void webSoldTicketsReloadedAfterLoginAreNotDoubled() {
        AtomicInteger intros = countFinished("activity/show_intro");
        open("122"); // tickets bought on a web page (ticket_type 1)
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.ll_tickets_type_container);
        assertEquals(1, groups.getChildCount());
        int before = intros.get();
        // The login-success broadcast makes the page reload show_intro; after that reload the
        // web-sold group must still count one, not two.
        activity.sendBroadcast(new Intent("fanxue.action.login.login_success"));
        waitUntil(() -> intros.get() == before + 1);
        assertEquals(1, groups.getChildCount());
    }

    @Test
    public void aDetailWithoutATypeStillShowsItsTimeAndAddress() {
        JSONObject stored;
        synchronized (server.store) {
            stored = server.store.byId(server.store.products, "131");
        }
        // remove returns the old type, so finally can put it back into the shared store whatever
        // the assertions do.
        Object type = stored.remove("type");
        try {
            JSONObject product = open("131");
            // Without a type, the time row still ends with the opening hours and the address row
            // still shows the address.
            assertTrue(rowText(activity.findViewById(R.id.product_detail_time_layout)).endsWith("09:00-16:30"));
            assertEquals(product.getString("address"), rowText(activity.findViewById(R.id.product_detail_address_layout)));
        } finally {
            synchronized (server.store) {
                stored.put("type", type);
            }
        }
    }

    @Test
    public void outsideSellerOpensInTheBrowser() {
        open("114");
        ViewGroup sellers = (ViewGroup) activity.findViewById(R.id.ll_tickets_type_container);
        // Product 114 lists two outside sellers in the tickets container; the first seller's buy
        // button starts BrowserActivity.
        assertEquals(2, sellers.getChildCount());
        sellers.getChildAt(0).findViewById(R.id.tv_buy_ticket).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // targetUrl is the server base URL plus /page/114-tui0, and the browser's WebView must
        // load exactly that URL.
        assertEquals(server.baseUrl() + "/page/114-tui0", page.getStringExtra("targetUrl"));

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView);
        assertEquals(page.getStringExtra("targetUrl"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void retryAfterAFailedRelatedListReloadsIt() {
        open("131");
        View intro;
        View hint;
        // Only the related-list request made when the intro tab opens goes to the unreachable
        // port; the detail itself was already loaded by open.
        System.setProperty(stubserver.ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            intro = tab(R.id.rb_photo, VADPhotosFragment.class);
            hint = intro.findViewById(R.id.onLoadingBar).findViewById(R.id.tv_hint);
            waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(stubserver.ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        // The retry, made after the address is restored, reloads the related list into one row.
        hint.performClick();
        ViewGroup related = (ViewGroup) intro.findViewById(R.id.recommend_activity_content);
        waitUntil(() -> related.getChildCount() == 1);
    }

    @Test
    public void aTicketKindWithoutPricesLeavesTheLaterKindsShown() {
        JSONObject day;
        Object tickets;
        synchronized (server.store) {
            // The first group of product 112 gets an empty tickets array; put returns the old
            // array, which finally puts back.
            day = server.store.byId(server.store.products, "112").getJSONArray("groups").getJSONObject(0);
            tickets = day.put("tickets", new com.alibaba.fastjson.JSONArray());
        }
        try {
            open("112"); // 日场 has no prices left, 夜场 has one
            ViewGroup groups = (ViewGroup) activity.findViewById(R.id.ll_tickets_type_container);
            // The group with no prices is not shown, so the only group left is the later one, 夜场.
            waitUntil(() -> groups.getChildCount() == 1);
            assertEquals("夜场", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_short_info_shower)).getText().toString());
        } finally {
            synchronized (server.store) {
                day.put("tickets", tickets);
            }
        }
    }
}
