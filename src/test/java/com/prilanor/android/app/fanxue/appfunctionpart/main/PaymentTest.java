/*
 * Drives the pay page from start to finish. A helper creates an unpaid order on the server through
 * user/add_order and opens PayOrderActivity with the extras the fill-order page passes. Each test
 * then picks a payment method and confirms. For WeChat, the intent the page started builds
 * WXPayEntryActivity, a second intent makes it answer, and WXAPIFactory.nextErrCode chooses that
 * answer; for zfb the test only waits for the toast. Results are read from the page, its toasts,
 * the started OrderDetailActivity, the app's broadcasts and the order's status in the server
 * store; the last test covers PayFinishRecommend, which is fed through Constant.recommendListData.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static com.prilanor.android.app.fanxue.UiSteps.login;
import static com.prilanor.android.app.fanxue.UiSteps.params;
import static com.prilanor.android.app.fanxue.UiSteps.started;
import static com.prilanor.android.app.fanxue.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.person.OrderDetailActivity;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.PreOrder;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.SelfSellerTicketsSelectedValue;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.prilanor.android.app.fanxue.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The pay page: WeChat or Alipay through their stand-ins, then the order checked with the server. */
public class PaymentTest extends ServerTestBase {

    /**
     * nextErrCode is static on WXAPIFactory, so a code set by one test would carry into the next;
     * the first test leaves it null and expects the failed-payment toast.
     */
    @After
    public void standInsAnswerUnpaidAgain() {
        WXAPIFactory.nextErrCode = null;
    }

    /** An unpaid order of user 1 (one night ticket of 北京欢乐谷) on the pay page, as the fill-order page opens it. */
    private PayOrderActivity payPageForNewOrder() {
        login(server, "1");
        // use_time is a Unix time in seconds one day ahead (milliseconds / 1000 + 86400), and the
        // single ticket_price entry asks for one of ticket 1123; the server's result becomes the
        // PreOrder extra below.
        JSONObject pre = server.call("user/add_order", params("user_id", "1", "name", "北京欢乐谷", "activity_id", "112",
                "use_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
                "ticket_price[0][id]", "1123", "ticket_price[0][num]", "1")).getJSONObject("result");
        // The selected-ticket list mirrors that order (id 1123, quantity 1), which is why the info
        // line reads "夜场票  x1" in the first test.
        SelfSellerTicketsSelectedValue ticket = new SelfSellerTicketsSelectedValue();
        ticket.id = "1123";
        ticket.ticket_title = "夜场票";
        ticket.num = 1;
        ticket.price = 160;
        ArrayList<SelfSellerTicketsSelectedValue> tickets = new ArrayList<>();
        tickets.add(ticket);
        // The extra keys must match what PayOrderActivity reads, including the spelling
        // actvitiy_name; setup() runs create, start and resume, so the returned page can be
        // clicked at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("actvitiy_name", "北京欢乐谷").putExtra("selectedTicketsList", tickets)
                .putExtra("preOrder", pre.toJavaObject(PreOrder.class));
        return Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
    }

    /** WeChat is started for the order; it answers by coming back to its entry page. */
    private ActivityController<WXPayEntryActivity> weChat() {
        // The entry page is built from the intent the pay page itself started, so it carries this
        // order's request.
        Intent request = started(WXPayEntryActivity.class);
        return Robolectric.buildActivity(WXPayEntryActivity.class, request).setup();
    }

    /**
     * A new intent delivered to the entry page that is already created plays WeChat's return; the
     * entry page must finish after handling it, and the caller checks toasts and started pages
     * only after that.
     */
    private static void answer(ActivityController<WXPayEntryActivity> weChat) {
        weChat.newIntent(started(WXPayEntryActivity.class));
        assertTrue(weChat.get().isFinishing());
    }

    private static int status(PreOrder order) {
        // The store is shared with the server, and every store read in these tests takes its lock;
        // byId looks the order up by its id as a string.
        synchronized (server.store) {
            return server.store.byId(server.store.orders, String.valueOf(order.id)).getIntValue("status");
        }
    }

    @Test
    public void payingByEitherMethodEndsUnpaid() {
        PayOrderActivity pay = payPageForNewOrder();
        PreOrder order = (PreOrder) pay.getIntent().getSerializableExtra("preOrder");
        // The two spaces before x1 belong to the expected format of title and count.
        assertEquals("夜场票  x1", text(pay.findViewById(R.id.info)));

        // No method is clicked before confirming, and the next step finds WXPayEntryActivity
        // started, so WeChat is the page's default method.
        pay.findViewById(R.id.tv_confirm_to_pay).performClick();
        answer(weChat());
        assertEquals(pay.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());

        // The old toast is cleared so the zfb result is judged by a new toast and not by the
        // WeChat one left from before.
        ShadowToast.reset();
        pay.findViewById(R.id.tv_pay_by_zfb).performClick();
        pay.findViewById(R.id.tv_confirm_to_pay).performClick();
        // The zfb answer arrives later, so the test waits for any toast before reading the latest
        // one.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(pay.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());

        // Neither failure closes the page or starts another screen, and the order in the store
        // stays at status 0.
        assertFalse(pay.isFinishing());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        assertEquals(0, status(order));
    }

    @Test
    public void weChatPaymentThatCouldNotBeSentIsShownAsFailed() {
        PayOrderActivity pay = payPageForNewOrder();
        WXAPIFactory.nextErrCode = -3; // WeChat's "sent failed"

        pay.findViewById(R.id.tv_confirm_to_pay).performClick();
        answer(weChat());
        assertEquals(pay.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidWeChatPaymentIsCheckedAndOpensThePaidOrder() {
        PayOrderActivity pay = payPageForNewOrder();
        PreOrder order = (PreOrder) pay.getIntent().getSerializableExtra("preOrder");
        // 0 makes the WeChat answer a success, but the page still checks the order with the
        // server, so pay/notify must reach the server first.
        WXAPIFactory.nextErrCode = 0;

        pay.findViewById(R.id.tv_confirm_to_pay).performClick();
        ActivityController<WXPayEntryActivity> weChat = weChat();
        // WeChat's notice to the server that the order is paid
        assertEquals(0, server.call("pay/notify", params("user_id", "1", "order_id", String.valueOf(order.id),
                "pay_type", "API_WEIXIN")).getIntValue("status"));
        // The answer is given only after pay/notify, so the page's check against the server finds
        // the order paid.
        answer(weChat);

        // The detail page gets the paid order as a MyOrder plus the isPayJustNow flag; its status
        // 1 matches the store read below.
        Intent detail = started(OrderDetailActivity.class);
        assertTrue(detail.getBooleanExtra("isPayJustNow", false));
        MyOrder paid = (MyOrder) detail.getSerializableExtra("order");
        assertEquals(order.id, paid.id);
        assertEquals(1, paid.status);
        assertTrue(pay.isFinishing());
        assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, status(order));
        // told is ORed over every broadcast sent, so one success broadcast carrying this order id
        // anywhere in the list is enough; other broadcasts do not matter.
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "fanxue.action.pay.result_success".equals(sent.getAction()) && sent.getIntExtra("orderId", 0) == order.id;
        }
        assertTrue(told);
    }

    @Test
    public void recommendationsLeftByTheOrderPageAreShownOnceAndOpen() {
        // The list the order page would leave behind is built from the server's activity/show_site
        // answer for activity 112.
        JSONArray site = server.call("activity/show_site", params("activity_id", "112", "type", "1")).getJSONArray("result");
        Constant.recommendListData = new ArrayList<>(site.toJavaList(Product.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFinishRecommend.class)
                .putExtra("activity_id", "112").putExtra("type", "1");
        PayFinishRecommend page = Robolectric.buildActivity(PayFinishRecommend.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertEquals(site.size(), list.getAdapter().getCount());
        // The page takes the list out of Constant.recommendListData and leaves the field null,
        // which is the "once" in the test name.
        assertEquals(null, Constant.recommendListData);

        Product first = (Product) list.getAdapter().getItem(0);
        // Clicking position 0 must start the detail page with that product's id as activity_id.
        list.performItemClick(null, 0, 0);
        Intent opened = started(VenuesOrActivityDetailActivity.class);
        assertEquals(first.id, opened.getStringExtra("activity_id"));
    }
}
