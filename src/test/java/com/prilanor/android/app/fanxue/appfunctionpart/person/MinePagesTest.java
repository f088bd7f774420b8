/*
 * Exercises the personal pages under Robolectric against the test server: the collection list with
 * its kind toggle and delete, the red pack list and voucher dialog, the feedback form, and the
 * about page with its update check, APK download, installer launch and introduction page. Each
 * test saves user 1 and seeds server state, either through server.call or by editing the store
 * directly. It then drives one activity and compares what that activity shows with the store, read
 * under the store's lock. updateCheckSaysSoWhenTheAppIsCurrent lowers the stored version and
 * restores it in a finally, so the other about-page tests still see a newer release.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My collections, my red packs, feedback, and the about page with its update check and function introduction. */
public class MinePagesTest extends ServerTestBase {

    /**
     * Every store filter in this class matches user_id "1", the id saved here before each test.
     */
    @Before
    public void logIn() {
        UserInfo user = new UserInfo();
        user.id = "1";
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    /**
     * Pairs the varargs into a map, key then value. An odd count throws
     * ArrayIndexOutOfBoundsException when the last key is read.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Names (activities) or titles (classes) of user 1's collections on the server. */
    private static List<String> collected(int kind) {
        List<String> names = new ArrayList<>();
        synchronized (server.store) {
            for (JSONObject c : server.store.collects) {
                // Kind 1 targets are looked up in products and named by name. Any other kind is
                // looked up in classes and named by title.
                if ("1".equals(c.getString("user_id")) && c.getIntValue("kind") == kind) {
                    List<JSONObject> from = kind == 1 ? server.store.products : server.store.classes;
                    // If byId finds no target, getString is called on null and throws, so every
                    // collected target must exist in its list.
                    names.add(server.store.byId(from, c.getString("target")).getString(kind == 1 ? "name" : "title"));
                }
            }
        }
        return names;
    }

    /**
     * Mirrors collected on the screen side: Product items give their name, and every other item is
     * cast to ClassList and gives its title, so the two lists compare directly.
     */
    private static List<String> shownCollections(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Product ? ((Product) item).name : ((ClassList) item).title);
        }
        return names;
    }

    @Test
    public void collectionsShowBothKindsAndASwipeDeleteIsKept() {
        // Collects activity 131 through the server before the screen opens, so it is part of the
        // data loaded below.
        server.call("activity/collect", params("user_id", "1", "activity_id", "131"));
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.collection_PullToRefreshListView);
        // Waits until the list holds as many rows as the store has for kind 1, the kind shown
        // first.
        waitUntil(() -> list.getAdapter().getCount() == collected(1).size());
        assertEquals(collected(1), shownCollections(list.getAdapter()));

        TextView toggle = (TextView) activity.findViewById(R.id.collection_ibtn_switch);
        // The first click switches to kind 2 and sets the label to activity_text. The second click
        // brings kind 1 back.
        toggle.performClick();
        assertEquals(activity.getString(R.string.activity_text), toggle.getText().toString());
        assertEquals(collected(2), shownCollections(list.getAdapter()));
        toggle.performClick();
        assertEquals(collected(1), shownCollections(list.getAdapter()));

        // The row index comes from the store's order, which the assertion above showed matches the
        // list.
        int row = collected(1).indexOf("故宫亲子寻宝营");
        ViewGroup swiped = (ViewGroup) list.getAdapter().getView(row, null, list);
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        // Waits for both the store to drop the item and the list to shrink to match.
        waitUntil(() -> !collected(1).contains("故宫亲子寻宝营") && list.getAdapter().getCount() == collected(1).size());
        assertEquals(collected(1), shownCollections(list.getAdapter()));
    }

    @Test
    public void redPacksShowTheServersAndAVoucherShowsItsExchangeDetails() {
        synchronized (server.store) {
            // Moves red pack 2's start time one minute into the past, in seconds, before the grab
            // below.
            server.store.byId(server.store.redpacks, "2").put("start_time", System.currentTimeMillis() / 1000 - 60);
        }
        // A status of 0 marks the grab as accepted.
        assertEquals(0, server.call("redpack/grab", params("user_id", "1", "id", "2")).getIntValue("status"));
        JSONObject voucher;
        int packs;
        synchronized (server.store) {
            // Both values are assigned once inside the locked block so the lambda below can
            // capture them. voucher is the last entry in userRedpacks.
            packs = server.store.ownedBy(server.store.userRedpacks, "1").size();
            voucher = server.store.userRedpacks.get(server.store.userRedpacks.size() - 1);
        }
        MyHongBaoActivity activity = Robolectric.buildActivity(MyHongBaoActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() == packs);

        // Pins the screen's order: row 0 is the voucher, with an exchange_info button, and row 1
        // is a cash pack shown as ￥10.0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢乐谷饮品兑换券", ((TextView) row.findViewById(R.id.red_pack_name)).getText().toString());
        TextView use = (TextView) row.findViewById(R.id.red_pack_use);
        assertEquals(activity.getString(R.string.exchange_info), use.getText().toString());
        View packRow = list.getAdapter().getView(1, null, list);
        assertEquals("￥10.0", ((TextView) packRow.findViewById(R.id.red_pack_money)).getText().toString());

        // Tapping the voucher's button opens a RobTicketDialog, with the voucher's num filled into
        // the code template and the exchange address filled into the address template.
        use.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof RobTicketDialog && details.isShowing());
        assertEquals(activity.getString(R.string.exchange_grap_ticket_code, voucher.getString("num")),
                ((TextView) details.findViewById(R.id.rob_activity_code)).getText().toString());
        assertEquals(activity.getString(R.string.exchange_grap_ticket_address, "朝阳区东四环小武基北路"),
                ((TextView) details.findViewById(R.id.rob_activity_adress)).getText().toString());
        // The delete control dismisses the dialog.
        details.findViewById(R.id.rob_exchange_delete).performClick();
        assertTrue(!details.isShowing());
    }

    @Test
    public void feedbackIsKeptAndNeedsContent() {
        MyFeedbackActivity activity = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        // The empty first submit must leave this count unchanged. The second submit adds one entry
        // at index before.
        int before = server.store.feedback.size();
        // With empty content, submitting only shows my_reback_submit_hint.
        activity.findViewById(R.id.myfeedback_tv).performClick();
        assertEquals(activity.getString(R.string.my_reback_submit_hint), ShadowToast.getTextOfLatestToast());

        EditText content = (EditText) activity.findViewById(R.id.myfeedback_content);
        EditText contact = (EditText) activity.findViewById(R.id.myfeedback_contact);
        content.setText("希望能按年龄筛选活动");
        contact.setText("13800000001");
        activity.findViewById(R.id.myfeedback_tv).performClick();
        // The content box being cleared marks a finished submit. The contact box is cleared as
        // well, as checked at the end.
        waitUntil(() -> content.getText().length() == 0);
        assertEquals(activity.getString(R.string.my_reback_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.store.feedback.size());
        JSONObject kept = server.store.feedback.get(before);
        assertEquals("1", kept.getString("user_id"));
        assertEquals("希望能按年龄筛选活动", kept.getString("content"));
        assertEquals("13800000001", kept.getString("contact"));
        assertEquals("", contact.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionDownloadsANewerOneAndOpensTheIntroduction() {
        AboutFXHActivity about = Robolectric.buildActivity(AboutFXHActivity.class).setup().get();
        // The version name the page shows on opening, before any check.
        assertEquals("V2.0.2", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        // The stored server version is 12, restored by the last test, so the check opens a
        // ZZDialog offering the update instead of a toast.
        about.findViewById(R.id.rl_check_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.prilanor.android.app.fanxue.widget.dialog.ZZDialog);
        assertEquals(about.getString(R.string.find_new_version_allow_to_update),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
        // Confirming queues exactly one download, pointing at the 2.0.3 APK under the test
        // server's files path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.baseUrl() + "/files/fanxue-2.0.3.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The introduction opens in a new screen. It is built from the captured intent, and its
        // WebView must load /page/intro from the test server.
        about.findViewById(R.id.tv_function_introduce).performClick();
        Intent intro = shadowOf(about).getNextStartedActivity();
        assertEquals(FunctionIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        FunctionIntroduceActivity page = Robolectric.buildActivity(FunctionIntroduceActivity.class, intro).setup().get();
        WebView web = (WebView) page.findViewById(R.id.function_introduce_webView);
        waitUntil(() -> (server.baseUrl() + "/page/intro").equals(shadowOf(web).getLastLoadedUrl()));
    }

    /**
     * Sends the download-complete broadcast for the given id, then idles the main looper so
     * receivers run before the caller checks.
     */
    private static void downloadFinished(Context context, long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFinishedDownloadOfTheNewApkOpensItsInstaller() {
        AboutFXHActivity about = Robolectric.buildActivity(AboutFXHActivity.class).setup().get();
        about.findViewById(R.id.rl_check_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.prilanor.android.app.fanxue.widget.dialog.ZZDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        // The installer intent is expected to carry exactly this file URI.
        Uri apk = Uri.fromFile(new File(about.getExternalFilesDir(null), "fanxue-2.0.3.apk"));
        shadowOf(downloads).getRequest(0).setDestinationUri(apk); // where the host keeps the queued download

        // Id 1 does not match the queued download, so nothing starts. Id 0 does match, and it
        // opens the package installer for the APK.
        downloadFinished(about, 1);
        assertNull(shadowOf(about).getNextStartedActivity());
        downloadFinished(about, 0);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckSaysSoWhenTheAppIsCurrent() {
        synchronized (server.store) {
            // Lowers the server version to 11, which the app treats as current, so the check
            // answers with a toast. The finally block puts back 12 even if the wait fails.
            server.store.version.put("version", 11);
        }
        try {
            AboutFXHActivity about = Robolectric.buildActivity(AboutFXHActivity.class).setup().get();
            about.findViewById(R.id.rl_check_update).performClick();
            waitUntil(() -> about.getString(R.string.current_is_the_last_version).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            synchronized (server.store) {
                server.store.version.put("version", 12);
            }
        }
    }
}
