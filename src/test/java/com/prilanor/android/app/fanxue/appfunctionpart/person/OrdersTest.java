/*
 * Covers the order screens against the test server: the lists by type, the detail's cancel, refund
 * and delete, the review and pay shortcuts, the pay-success broadcast and back handling, and the
 * QR page with its polling. order(status) creates an order through user/add_order and then forces
 * its status and ticket number straight into the store. Other classes reuse order and stored.
 * Expected rows come from the store via serverIds and numbers, rendered as the row text (number
 * label plus order_number), and rows are found by that text rather than by position. Screens that
 * poll with delayed messages need waitRunningClock, which advances the main looper's clock.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.main.PayFinishRecommend;
import com.prilanor.android.app.fanxue.appfunctionpart.main.PayOrderActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** My orders: the lists by type, the detail's cancel / refund / delete, the exchange QR, and the pay-result mends. */
public class OrdersTest extends ServerTestBase {

    /**
     * Every order this class creates, and every store filter it uses, is tied to user 1 saved
     * here.
     */
    @Before
    public void logIn() {
        UserInfo user = new UserInfo();
        user.id = "1";
        user.username = "13800000001";
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    /** A new order of user 1 for one ticket of Beijing Happy Valley (refundable), set to the given status. */
    static int order(int status) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", "1");
        p.put("activity_id", "112");
        // The use time is one day ahead, in seconds.
        p.put("use_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        // Indexed form-style keys: one ticket of price id 1121, for traveller 11.
        p.put("ticket_price[0][id]", "1121");
        p.put("ticket_price[0][num]", "1");
        p.put("travel_id[0]", "11");
        int id = server.call("user/add_order", p).getJSONObject("result").getIntValue("id");
        // Status and tick_number are overwritten after creation, so any status a test needs is
        // reached without paying or redeeming. tick_number becomes "8800" followed by the id, for
        // example 88007 for order 7.
        synchronized (server.store) {
            JSONObject o = stored(id);
            o.put("status", status);
            o.put("tick_number", "8800" + id);
        }
        return id;
    }

    /**
     * Reads under the store's lock. Tests that write to the returned object, as order() does, take
     * the lock again around the write.
     */
    static JSONObject stored(int id) {
        synchronized (server.store) {
            return server.store.byId(server.store.orders, String.valueOf(id));
        }
    }

    /** The order as the app receives it from user/my_order. */
    static MyOrder fetched(int id) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", "1");
        p.put("order_id", String.valueOf(id));
        // The first result is turned back into JSON text and parsed as MyOrder, the type the
        // screens receive in their intents.
        return JSON.parseObject(server.call("user/my_order", p).getJSONArray("result").getJSONObject(0).toJSONString(), MyOrder.class);
    }

    /** Ids of user 1's orders the server lists on one of the two lists. */
    static List<Integer> serverIds(boolean otherPlatform, int status) {
        List<Integer> ids = new ArrayList<>();
        synchronized (server.store) {
            for (JSONObject o : server.store.orders) {
                // Deleted orders are skipped, and a negative status matches any status.
                if ("1".equals(o.getString("user_id")) && !o.getBooleanValue("deleted")
                        && o.getBooleanValue("other_platform") == otherPlatform && (status < 0 || o.getIntValue("status") == status)) {
                    // Inserting at 0 reverses the store's order, so the last-added order comes
                    // first: store ids 5, 6, 7 give [7, 6, 5].
                    ids.add(0, o.getIntValue("id"));
                }
            }
        }
        return ids;
    }

    /**
     * orderType selects the list. These tests use 0 for all orders, 1 to 3 for single statuses,
     * and 12 for the other-platform list.
     */
    static OrderActivity orders(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("orderType", type);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
    }

    /** The order numbers the list shows, in its order. */
    static List<String> shown(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.add(((TextView) row(list, i).findViewById(R.id.order_detail_number)).getText().toString());
        }
        return numbers;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String numberText(int id) {
        // The exact text a row shows: the number label followed by the stored order_number.
        return RuntimeEnvironment.getApplication().getString(R.string.number) + stored(id).getString("order_number");
    }

    static List<String> numbers(List<Integer> ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) {
            l.add(numberText(id));
        }
        return l;
    }

    /**
     * Matches rows by their shown number text and returns -1 when absent, which lets tests wait
     * for a row to appear or disappear.
     */
    static int rowOf(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.order_detail_number)).getText().toString().equals(numberText(id))) {
                return i;
            }
        }
        return -1;
    }

    static void confirmDialog() {
        // If no dialog has been shown yet, getLatestDialog returns null and the next line throws.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_confirm).performClick();
    }

    /** Like waitUntil, but lets the main looper's clock run on, for screens that poll with delayed messages. */
    static void waitRunningClock(BooleanSupplier condition) {
        // Allows up to 15 seconds of real time. Each pass advances the looper clock by 200 ms,
        // running any delayed messages now due, then sleeps 20 ms so server replies can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrows the interruption unchecked, so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void allOrdersListShowsTheServersOrdersAndOtherOpensTheOtherPlatformList() {
        order(2);
        // One plain order and one marked other_platform, so each list has an order of its own.
        int other = order(1);
        synchronized (server.store) {
            stored(other).put("other_platform", true);
        }
        OrderActivity all = orders(0);
        ListView list = list(all);
        List<String> expected = numbers(serverIds(false, -1));
        waitUntil(() -> list.getAdapter().getCount() == expected.size());
        assertEquals(expected, shown(list));

        // tv_right on the all-orders list opens the list of type 12.
        all.findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(12, next.getIntExtra("orderType", -1));
        OrderActivity tc = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        ListView tcList = list(tc);
        waitUntil(() -> tcList.getAdapter().getCount() == serverIds(true, -1).size());
        assertEquals(numbers(serverIds(true, -1)), shown(tcList));
        View tcRow = row(tcList, rowOf(tcList, other));
        // On the other-platform list a status-1 order reads status_not_pay, and its pay/review
        // button is hidden.
        assertEquals(tc.getString(R.string.status_not_pay), ((TextView) tcRow.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.GONE, tcRow.findViewById(R.id.tv_pay_or_comment_order).getVisibility());
    }

    @Test
    public void typeListsKeepOnlyTheirStatus() {
        order(0);
        order(1);
        order(2);
        // Each pair is a list type followed by the store status that list keeps: type 1 shows
        // status 0, type 2 shows 1, type 3 shows 2.
        int[][] typeToStatus = {{1, 0}, {2, 1}, {3, 2}};
        for (int[] ts : typeToStatus) {
            ListView list = list(orders(ts[0]));
            List<String> expected = numbers(serverIds(false, ts[1]));
            waitUntil(() -> list.getAdapter().getCount() == expected.size());
            assertEquals(expected, shown(list));
        }
    }

    @Test
    public void rowButtonsPayReviewDeleteAndOpenTheDetail() {
        int unpaid = order(0);
        int toReview = order(2);
        int done = order(3);
        OrderActivity activity = orders(0);
        ListView list = list(activity);
        // Waits until done, the last order created, has a row before touching any rows.
        waitUntil(() -> rowOf(list, done) >= 0);

        // For a status-0 row the button starts payment, and the order name travels under the key
        // actvitiy_name.
        row(list, rowOf(list, unpaid)).findViewById(R.id.tv_pay_or_comment_order).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(stored(unpaid).getString("order_name"), pay.getStringExtra("actvitiy_name"));

        View reviewRow = row(list, rowOf(list, toReview));
        // For a status-2 row the same button reads comment_text and opens the review with this
        // order's id and activity 112.
        assertEquals(activity.getString(R.string.comment_text), ((TextView) reviewRow.findViewById(R.id.tv_pay_or_comment_order)).getText().toString());
        reviewRow.findViewById(R.id.tv_pay_or_comment_order).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(toReview, review.getIntExtra("order_id", -1));
        assertEquals("112", review.getStringExtra("activity_id"));

        // Tapping the row itself opens the detail, with the whole MyOrder as a serializable extra.
        row(list, rowOf(list, unpaid)).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid, ((MyOrder) detail.getSerializableExtra("order")).id);

        // On a status-3 row the price view takes the delete tap. After confirming, the order is
        // flagged deleted in the store and its row disappears.
        row(list, rowOf(list, done)).findViewById(R.id.tv_order_price).performClick();
        confirmDialog();
        waitUntil(() -> stored(done).getBooleanValue("deleted") && rowOf(list, done) < 0);
    }

    static OrderDetailActivity detail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", fetched(id)).putExtra("orderType", 0);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    static String statusShown(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_order_status)).getText().toString();
    }

    @Test
    public void cancellingAnUnpaidOrderIsKeptAndShownInTheDetailAndTheList() {
        int id = order(0);
        OrderActivity list = orders(1);
        waitUntil(() -> rowOf(list(list), id) >= 0);
        OrderDetailActivity detail = detail(id);
        // The status line is the order_status_item label followed by the status word, which is why
        // the later checks use endsWith.
        assertEquals(detail.getString(R.string.order_status_item) + detail.getString(R.string.status_not_pay), statusShown(detail));

        // For a status-0 order, tv_right plus confirm cancels it: the store gets status 4, the
        // line ends with status_outof_date, and tv_right turns into delete.
        detail.findViewById(R.id.tv_right).performClick();
        confirmDialog();
        waitUntil(() -> stored(id).getIntValue("status") == 4 && statusShown(detail).endsWith(detail.getString(R.string.status_outof_date)));
        assertEquals(detail.getString(R.string.del_order), ((TextView) detail.findViewById(R.id.tv_right)).getText().toString());
        // The list opened before the cancel shows the new status too, read through a fresh
        // getView.
        View row = row(list(list), rowOf(list(list), id));
        assertEquals(detail.getString(R.string.status_outof_date), ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void refundAsksForAReasonAndTheServerKeepsIt() {
        int id = order(1);
        OrderDetailActivity detail = detail(id);
        // A status-1 order shows the QR block and the one traveller that order() books.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_qr_code).getVisibility());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_traveller_container)).getChildCount());
        detail.findViewById(R.id.tv_right).performClick();
        confirmDialog();
        // For a status-1 order, tv_right plus confirm opens the refund reason screen instead of
        // changing anything.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BounceTicketActivity.class.getName(), next.getComponent().getClassName());

        BounceTicketActivity bounce = Robolectric.buildActivity(BounceTicketActivity.class, next).setup().get();
        // Without a reason, confirm only shows a toast and the order stays at status 1.
        bounce.findViewById(R.id.tv_confirm).performClick();
        assertEquals(bounce.getString(R.string.input_bounce_ticket_reason), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(id).getIntValue("status"));

        ((EditText) bounce.findViewById(R.id.et_content)).setText("孩子生病了，去不了");
        bounce.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> bounce.isFinishing());
        // With a reason, the server sets status 5 and keeps the reason. The detail, still open
        // behind, then ends its status line with status_int_reback.
        assertEquals(5, stored(id).getIntValue("status"));
        assertEquals("孩子生病了，去不了", stored(id).getString("refund_reason"));
        waitUntil(() -> statusShown(detail).endsWith(detail.getString(R.string.status_int_reback)));
    }

    @Test
    public void deletingFromTheDetailIsKeptAndClosesIt() {
        int id = order(3);
        OrderDetailActivity detail = detail(id);
        // A status-3 detail offers delete on tv_right. Confirming flags the order deleted and
        // closes the detail.
        assertEquals(detail.getString(R.string.del_order), ((TextView) detail.findViewById(R.id.tv_right)).getText().toString());
        detail.findViewById(R.id.tv_right).performClick();
        confirmDialog();
        waitUntil(() -> detail.isFinishing());
        assertTrue(stored(id).getBooleanValue("deleted"));
    }

    @Test
    public void reviewFromTheDetailOpensTheReviewForThatOrder() {
        int id = order(2);
        OrderDetailActivity detail = detail(id);
        TextView next = (TextView) detail.findViewById(R.id.tv_next_action);
        // A status-2 detail's next action reads comment_right_now and opens the review for this
        // order.
        assertEquals(detail.getString(R.string.comment_right_now), next.getText().toString());
        next.performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(id, review.getIntExtra("order_id", -1));
    }

    @Test
    public void payingAnOrderWithoutTicketInfoOpensThePayment() {
        int id = order(0);
        synchronized (server.store) {
            // Without ticket_info, both the detail and the list still open payment, and no
            // express_price extra is passed.
            stored(id).remove("ticket_info");
        }
        OrderDetailActivity detail = detail(id);
        detail.findViewById(R.id.tv_next_action).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertFalse(pay.hasExtra("express_price"));

        OrderActivity activity = orders(0);
        ListView list = list(activity);
        waitUntil(() -> rowOf(list, id) >= 0);
        row(list, rowOf(list, id)).findViewById(R.id.tv_pay_or_comment_order).performClick();
        assertEquals(PayOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payResultClosesAnOpenDetailAndBackAfterPayingAlwaysLeaves() {
        OrderDetailActivity before = detail(order(0));
        // The pay-success broadcast closes the detail that is already open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("fanxue.action.pay.result_success"));
        waitUntil(() -> before.isFinishing());

        MyOrder paid = fetched(order(1));
        // Cleared so the wait below only passes once this screen has loaded recommendations.
        Constant.recommendListData = null;
        Intent withRecommendations = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", paid).putExtra("isPayJustNow", true);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, withRecommendations).setup().get();
        waitUntil(() -> Constant.recommendListData != null);
        // Back on a just-paid detail with recommendations loaded finishes it and opens
        // PayFinishRecommend.
        detail.findViewById(R.id.ibtn_left).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(PayFinishRecommend.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Constant.recommendListData = null;
        // With activity_id "0" the test waits for the latest dialog to close instead, and back
        // finishes without starting any screen.
        paid.activity_id = "0";
        Intent without = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", paid).putExtra("isPayJustNow", true);
        OrderDetailActivity alone = Robolectric.buildActivity(OrderDetailActivity.class, without).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        alone.findViewById(R.id.ibtn_left).performClick();
        assertTrue(alone.isFinishing());
        assertEquals(null, shadowOf(alone).getNextStartedActivity());
    }

    @Test
    public void qrCodeShowsAndIsPolledWithoutTheThumbnailOrWhenItFailsToLoad() {
        // Two runs: no thumbnail at all, and a thumbnail address expected to fail. Each run must
        // still show the code and poll user/my_order at least once.
        for (String thumb : new String[] {null, "http://127.0.0.1:1/p.png"}) {
            MyOrder order = fetched(order(1));
            order.thumb_images = thumb;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRInfoActivity.class)
                    .putExtra("order", order).putExtra("ticket_name", "成人票  x1,");
            // Made before the screen starts, so the screen's first poll is counted.
            AtomicInteger polled = countFinished("user/my_order");
            QRInfoActivity qr = Robolectric.buildActivity(QRInfoActivity.class, intent).setup().get();
            ImageView code = (ImageView) qr.findViewById(R.id.iv_qr_info);
            // The clock has to run on here, because plain waiting would not deliver the delayed
            // poll messages.
            waitRunningClock(() -> code.getDrawable() != null && polled.get() > 0);
        }
    }

    @Test
    public void qrCodeShowsAndPollingEndsWhenAMerchantRedeemsIt() {
        int id = order(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRInfoActivity.class)
                .putExtra("order", fetched(id)).putExtra("ticket_name", "成人票  x1,");
        QRInfoActivity qr = Robolectric.buildActivity(QRInfoActivity.class, intent).setup().get();
        ImageView code = (ImageView) qr.findViewById(R.id.iv_qr_info);
        waitRunningClock(() -> code.getDrawable() != null);
        // Four more seconds of looper time with the order unredeemed: the status stays 1 and the
        // screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> true);
        assertEquals(1, stored(id).getIntValue("status"));
        assertFalse(qr.isFinishing());

        Map<String, String> p = new HashMap<>();
        p.put("user_id", "1");
        p.put("provider_id", "1");
        // The merchant redeems the order with the tick_number that order() stored.
        p.put("tick_number", stored(id).getString("tick_number"));
        assertEquals(0, server.call("user/exchangeTicke", p).getIntValue("status"));

        // A later poll sees the redemption and shows the exchange_success_client dialog.
        // Confirming it finishes the screen with isExchange true in the result.
        waitRunningClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
        assertEquals(qr.getString(R.string.exchange_success_client), hint.getText().toString());
        confirmDialog();
        assertTrue(qr.isFinishing());
        Intent result = shadowOf(qr).getResultIntent();
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("isExchange", false));
    }
}
