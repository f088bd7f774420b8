/*
 * Exercises BookTicketsActivity and the pages it starts for a result: PlanActivity for the date,
 * TrallerListActivity for travellers and addresses, MyHongBaoActivity for red packs, and
 * EditBookerMsgActivity and FillMsgActivity for edits. Each test logs in with UiSteps.login and
 * opens the page with the activity intro the server returns. Every started page is built with
 * follow, driven by clicks, and handed back with deliver, which plays the part of the system
 * returning a result. Assertions read both the on-screen totals and `server.store`, always inside
 * synchronized(server.store). The store is shared by all tests, so the red pack grabbed once in
 * @BeforeClass and the traveller edit undone in a finally decide what later tests see.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static com.prilanor.android.app.fanxue.UiSteps.confirmDialog;
import static com.prilanor.android.app.fanxue.UiSteps.deliver;
import static com.prilanor.android.app.fanxue.UiSteps.dialogText;
import static com.prilanor.android.app.fanxue.UiSteps.follow;
import static com.prilanor.android.app.fanxue.UiSteps.listOf;
import static com.prilanor.android.app.fanxue.UiSteps.login;
import static com.prilanor.android.app.fanxue.UiSteps.params;
import static com.prilanor.android.app.fanxue.UiSteps.row;
import static com.prilanor.android.app.fanxue.UiSteps.started;
import static com.prilanor.android.app.fanxue.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.FillMsgActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyHongBaoActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.TrallerListActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.Introduce;
import com.prilanor.android.app.fanxue.model.PreOrder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** The fill-order page: tickets within stock, date, travellers, address, red pack, the order on the server. */
public class BookingTest extends ServerTestBase {

    @BeforeClass
    public static void user1GetsTheAllTicketsRedPack() {
        // Runs once for the whole class: user 1 grabs red pack id 3, which the red-pack tests
        // later pick by title. A status of 0 means the grab succeeded.
        assertEquals(0, server.call("redpack/grab", params("user_id", "1", "id", "3")).getIntValue("status"));
    }

    /** Opens the page as the detail page's ticket tab does: the activity's intro kept by the app, ticket (i, j) chosen. */
    private static BookTicketsActivity open(String activityId, int i, int j) {
        // The intro is fetched from the server and stored on FXApplication before the page is
        // built, so it is already in place when setup() creates the page.
        Introduce intro = server.call("activity/show_intro", params("activity_id", activityId, "user_id", "1"))
                .getJSONObject("result").toJavaObject(Introduce.class);
        FXApplication.getInstance().setmIntroduce(intro);
        // isForceAddTravellers is true only when the ticket's is_identity is 1. i and j choose the
        // ticket shown as already selected, as the detail page's tab would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTicketsActivity.class)
                .putExtra("actvitiy_id", activityId).putExtra("actvitiy_name", intro.name)
                .putExtra("ticketId", String.valueOf(intro.ticket_pro.id))
                .putExtra("isForceAddTravellers", intro.ticket_pro.is_identity == 1).putExtra("i", i).putExtra("j", j);
        return Robolectric.buildActivity(BookTicketsActivity.class, intent).setup().get();
    }

    private static void pickDate(BookTicketsActivity book, int daysFromToday) {
        book.findViewById(R.id.rl_ticket_date).performClick();
        IntentForResult request = shadowOf(book).getNextStartedActivityForResult();
        // Checks that the date row opens PlanActivity for a result before a reply is faked for it.
        assertEquals(PlanActivity.class.getName(), request.intent.getComponent().getClassName());
        LocalDate d = LocalDate.now().plusDays(daysFromToday);
        // the date pick answers "y-m-d" like the calendar does
        shadowOf(book).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("value", d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth()));
    }

    /** Picks the travellers at these list positions (the user's own one comes ticked). */
    private static void pickTravellers(BookTicketsActivity book, int... positions) {
        // The picker comes back with the user's own traveller already ticked, so the positions
        // given here are added on top of it.
        book.findViewById(R.id.tv_add_traveller).performClick();
        IntentForResult request = shadowOf(book).getNextStartedActivityForResult();
        TrallerListActivity list = follow(request, TrallerListActivity.class);
        for (int p : positions) {
            row(listOf(list), p).findViewById(R.id.iv_isSelected).performClick();
        }
        // tv_right confirms the selection and sets the list's result, which deliver then returns
        // to the booking page.
        list.findViewById(R.id.tv_right).performClick();
        deliver(book, request, list);
    }

    private static void pickRedPack(BookTicketsActivity book, String title) {
        book.findViewById(R.id.tv_add_hb).performClick();
        IntentForResult request = shadowOf(book).getNextStartedActivityForResult();
        MyHongBaoActivity packs = follow(request, MyHongBaoActivity.class);
        ListView list = listOf(packs);
        // Red packs load asynchronously; this waits until at least one real row exists beyond any
        // header and footer views.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Rows are scanned from 0 until one shows the wanted title; its use button sets the
        // picker's result.
        for (int p = 0; ; p++) {
            View r = row(list, p);
            if (text(r.findViewById(R.id.red_pack_name)).equals(title)) {
                r.findViewById(R.id.red_pack_use).performClick();
                break;
            }
        }
        deliver(book, request, packs);
    }

    private static JSONObject ticket(String id) {
        synchronized (server.store) {
            // The ticket is cloned under the store lock, so stock read before booking is not
            // changed by later server updates.
            return (JSONObject) server.store.tickets.get(id).clone();
        }
    }

    private static int orderCount() {
        synchronized (server.store) {
            return server.store.orders.size();
        }
    }

    private static JSONObject lastOrder() {
        synchronized (server.store) {
            // Returns the stored order object itself, not a copy, so read it only for assertions.
            return server.store.orders.get(server.store.orders.size() - 1);
        }
    }

    @Test
    public void bookingTwoTicketKindsWithTravellersAddressAndRedPackMakesTheOrderAndGoesToPayment() {
        login(server, "1");
        // Stock of both ticket kinds is read before booking, so the one-each decrement can be
        // checked after the order.
        int adultStock = ticket("1211").getIntValue("stock"), childStock = ticket("1212").getIntValue("stock");
        BookTicketsActivity book = open("121", 0, 0);
        assertEquals("京郊采摘一日游", text(book.findViewById(R.id.tv_name)));
        // Ticket (0,0) alone costs ￥128. Adding one of the other kind raises the total to ￥216, so
        // that ticket costs 88.
        assertEquals("￥128", text(book.findViewById(R.id.tv_total_cost)));
        ViewGroup otherTickets = (ViewGroup) book.findViewById(R.id.ll_tickets_container);
        otherTickets.getChildAt(0).findViewById(R.id.iv_add).performClick();
        assertEquals("￥216", text(book.findViewById(R.id.tv_total_cost)));

        pickDate(book, 2);
        // Row 1 plus the pre-ticked own traveller gives two travellers; the order later lists ids
        // 11 and 12 in that order.
        pickTravellers(book, 1);
        assertEquals(2, ((ViewGroup) book.findViewById(R.id.ll_traveller_container)).getChildCount());
        pickRedPack(book, "通用5元红包");
        // The ￥5 pack takes 216 down to 211.
        assertEquals("￥211", text(book.findViewById(R.id.tv_total_cost)));

        book.findViewById(R.id.tv_pay).performClick();
        // The dialog shown on pay mentions the ￥12 express fee, later passed to the payment page
        // as express_price "12".
        assertTrue(dialogText().contains("12"));
        confirmDialog();
        IntentForResult request = shadowOf(book).getNextStartedActivityForResult();
        // Because the booking needs delivery, confirming opens the traveller list in address-pick
        // mode rather than making the order at once.
        assertTrue(request.intent.getBooleanExtra("isSelectedAddress", false));
        TrallerListActivity addresses = follow(request, TrallerListActivity.class);
        waitUntil(() -> listOf(addresses).getAdapter().getCount() >= 2);
        assertEquals("北京市朝阳区阜通东大街6号", text(row(listOf(addresses), 0).findViewById(R.id.tv_goods_address)));
        row(listOf(addresses), 0).findViewById(R.id.iv_isSelected).performClick();
        deliver(book, request, addresses);
        // One second of main-looper time lets the order request and any posted work run before
        // checking that PayOrderActivity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pay = started(PayOrderActivity.class);
        PreOrder preOrder = (PreOrder) pay.getSerializableExtra("preOrder");
        // all_price is 216 for tickets plus 12 express, giving 228. pay_price is 228 minus the ￥5
        // pack, giving 223, the sum the pay page must show.
        assertEquals(228f, preOrder.all_price, 0.001);
        assertEquals(223f, preOrder.pay_price, 0.001);
        assertEquals("12", pay.getStringExtra("express_price"));
        JSONObject order = lastOrder();
        assertEquals(preOrder.id, order.getIntValue("id"));
        assertEquals(0, order.getIntValue("status"));
        // express_id 21 is the id of the address ticked at row 0.
        assertEquals("21", order.getString("express_id"));
        JSONArray travels = order.getJSONArray("travels");
        assertEquals("11", travels.getJSONObject(0).getString("id"));
        assertEquals("12", travels.getJSONObject(1).getString("id"));
        assertEquals(5.0, order.getJSONArray("redpack").getJSONObject(0).getDoubleValue("price"), 0.001);
        assertEquals(adultStock - 1, ticket("1211").getIntValue("stock"));
        assertEquals(childStock - 1, ticket("1212").getIntValue("stock"));

        PayOrderActivity payPage = Robolectric.buildActivity(PayOrderActivity.class, pay).setup().get();
        assertTrue(text(payPage.findViewById(R.id.tv_still_need_pay)).endsWith("￥223"));
    }

    @Test
    public void travellerAndAddressAreAddedAndEditedWhilePicking() {
        login(server, "1");
        BookTicketsActivity book = open("121", 0, 0);
        book.findViewById(R.id.tv_add_traveller).performClick();
        IntentForResult pick = shadowOf(book).getNextStartedActivityForResult();
        TrallerListActivity list = follow(pick, TrallerListActivity.class);
        int before = listOf(list).getAdapter().getCount();
        // In user 1's list, row 3 is the add-traveller row, so the new traveller is expected to
        // appear at row 3 and the count to grow by one.
        row(listOf(list), 3).findViewById(R.id.tv_add_traveller).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        EditBookerMsgActivity edit = follow(add, EditBookerMsgActivity.class);
        ((EditText) edit.findViewById(R.id.et_user_name)).setText("赵小新");
        ((EditText) edit.findViewById(R.id.et_user_phone)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.et_user_idCard)).setText("11010120150101123");
        // A 17-character ID number is refused locally with the booker_id_hint toast; the
        // 18-character one below is accepted.
        edit.findViewById(R.id.tv_next).performClick();
        assertEquals(edit.getString(R.string.booker_id_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_user_idCard)).setText("110101201501011276");
        edit.findViewById(R.id.tv_next).performClick();
        waitUntil(edit::isFinishing);
        // The edit page's result is handed to the list, which then reloads; the count check waits
        // for that reload.
        deliver(list, add, edit);
        waitUntil(() -> listOf(list).getAdapter().getCount() == before + 1);
        assertEquals("赵小新", text(row(listOf(list), 3).findViewById(R.id.tv_name)));
        row(listOf(list), 3).findViewById(R.id.iv_isSelected).performClick();
        list.findViewById(R.id.tv_right).performClick();
        deliver(book, pick, list);

        // the list was reloaded from the server, so only the new traveller is ticked
        ViewGroup travellers = (ViewGroup) book.findViewById(R.id.ll_traveller_container);
        assertEquals(1, travellers.getChildCount());
        // Tapping a traveller on the booking page opens the edit page prefilled with that
        // traveller.
        travellers.getChildAt(0).performClick();
        IntentForResult change = shadowOf(book).getNextStartedActivityForResult();
        EditBookerMsgActivity modify = follow(change, EditBookerMsgActivity.class);
        assertEquals("赵小新", ((EditText) modify.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) modify.findViewById(R.id.et_user_phone)).setText("13912340000");
        modify.findViewById(R.id.tv_next).performClick();
        waitUntil(modify::isFinishing);
        deliver(book, change, modify);
        // After deliver, the row on the booking page shows the new phone, and the store's last
        // traveller holds the edited phone together with the ID number given when it was added.
        assertEquals("电话：13912340000", text(travellers.getChildAt(0).findViewById(R.id.tv_phone)));
        synchronized (server.store) {
            JSONObject kept = server.store.travellers.get(server.store.travellers.size() - 1);
            assertEquals("赵小新", kept.getString("name"));
            assertEquals("13912340000", kept.getString("phone"));
            assertEquals("110101201501011276", kept.getString("identity"));
        }

        // Built directly with isSelectedAddress, as the pay step opens it, so this part does not
        // depend on the booking page's pay flow.
        Intent addressPick = new Intent(book, TrallerListActivity.class).putExtra("isSelectedAddress", true);
        TrallerListActivity addresses = Robolectric.buildActivity(TrallerListActivity.class, addressPick).setup().get();
        // Two rows at first: one saved address and the add-address row at position 1. After the
        // add there are three, and the new address takes row 1.
        waitUntil(() -> listOf(addresses).getAdapter().getCount() == 2);
        row(listOf(addresses), 1).findViewById(R.id.tv_add_address).performClick();
        IntentForResult fill = shadowOf(addresses).getNextStartedActivityForResult();
        FillMsgActivity msg = follow(fill, FillMsgActivity.class);
        ((EditText) msg.findViewById(R.id.et_input)).setText("北京市海淀区中关村大街1号");
        msg.findViewById(R.id.tv_confirm).performClick();
        // FillMsgActivity's text becomes a new address on the server once its result reaches the
        // list.
        deliver(addresses, fill, msg);
        waitUntil(() -> listOf(addresses).getAdapter().getCount() == 3);
        assertEquals("北京市海淀区中关村大街1号", text(row(listOf(addresses), 1).findViewById(R.id.tv_goods_address)));
        synchronized (server.store) {
            assertEquals("北京市海淀区中关村大街1号", server.store.addresses.get(server.store.addresses.size() - 1).getString("address"));
        }
    }

    @Test
    public void anIdNumberAddedToATickedTravellerShowsOnThePage() {
        login(server, "1");
        BookTicketsActivity book = open("131", 0, 0);
        // Row 2 is the traveller shown as 王强, who has no ID number stored; the page hides the
        // tv_id view for such a traveller.
        pickTravellers(book, 2);
        ViewGroup travellers = (ViewGroup) book.findViewById(R.id.ll_traveller_container);
        View wang = null;
        for (int i = 0; i < travellers.getChildCount(); i++) {
            // endsWith is used because the name view carries a label prefix, as the "姓名：王强" check
            // below shows.
            if (text(travellers.getChildAt(i).findViewById(R.id.tv_name)).endsWith("王强")) {
                wang = travellers.getChildAt(i);
            }
        }
        assertEquals(View.GONE, wang.findViewById(R.id.tv_id).getVisibility());
        wang.performClick();
        IntentForResult change = shadowOf(book).getNextStartedActivityForResult();
        EditBookerMsgActivity modify = follow(change, EditBookerMsgActivity.class);
        try {
            ((EditText) modify.findViewById(R.id.et_user_idCard)).setText("110101201501011276");
            modify.findViewById(R.id.tv_next).performClick();
            waitUntil(modify::isFinishing);
            deliver(book, change, modify);
            // The ID number saved on the edit page must show on the same row view, without the
            // booking page being reopened.
            assertEquals(View.VISIBLE, wang.findViewById(R.id.tv_id).getVisibility());
            assertEquals("110101201501011276", text(wang.findViewById(R.id.tv_id)));
            assertEquals("姓名：王强", text(wang.findViewById(R.id.tv_name)));
        } finally {
            synchronized (server.store) {
                // Blanks the ID number on traveller 13 again, even when an assertion failed,
                // because other tests in this class rely on that traveller having none.
                server.store.byId(server.store.travellers, "13").fluentPut("identity", "").put("num", "");
            }
        }
    }

    @Test
    public void travellerPickOpensForAUserWithoutASavedTravellerList() {
        // Clearing the logged-in user's traveller list checks that the picker still builds when no
        // list is saved locally.
        login(server, "3").travelers = null;
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), TrallerListActivity.class).putExtra("isSelectedEnable", true);
        TrallerListActivity list = Robolectric.buildActivity(TrallerListActivity.class, pick).setup().get();
        assertEquals(1, listOf(list).getAdapter().getCount()); // the add-a-traveller row
    }

    @Test
    public void aTravellerDeleteLostToTheNetworkSaysSoAndKeepsTheList() {
        login(server, "1");
        int shown;
        synchronized (server.store) {
            // The list shows the user's travellers, then addresses, then one more row, so its row
            // count is the two store counts plus 1.
            shown = server.store.ownedBy(server.store.travellers, "1").size() + server.store.ownedBy(server.store.addresses, "1").size() + 1;
        }
        TrallerListActivity list = Robolectric.buildActivity(TrallerListActivity.class).setup().get();
        waitUntil(() -> listOf(list).getAdapter().getCount() == shown);
        list.findViewById(R.id.tv_right).performClick();
        // tv_right switches the list into delete mode. Row 0, the first traveller, is ticked, and
        // the delete button is on the final row.
        row(listOf(list), 0).findViewById(R.id.delete_iv).performClick();
        row(listOf(list), shown - 1).findViewById(R.id.tv_del).performClick();
        AtomicInteger tried = countFinished("user/del_traveler");
        // Pointing the app at port 1 on localhost makes the delete request fail to connect. The
        // finally restores the real base URL so later tests reach the server.
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            confirmDialog();
            // The test waits for the one delete attempt to finish before checking the
            // network-error toast and that no row was removed.
            waitUntil(() -> tried.get() == 1);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        assertEquals(list.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, listOf(list).getAdapter().getCount());
    }

    @Test
    public void addressTickedInDeleteModeIsDeletedOnTheServerAndFromTheList() {
        login(server, "1");
        // A fresh address is added through the server so the deletion below does not remove
        // fixture data that other tests read.
        server.call("user/add_express", params("user_id", "1", "address", "北京市海淀区学院路30号"));
        int travellers, addressCount;
        String added;
        synchronized (server.store) {
            travellers = server.store.ownedBy(server.store.travellers, "1").size();
            List<JSONObject> kept = server.store.ownedBy(server.store.addresses, "1");
            addressCount = kept.size();
            added = kept.get(addressCount - 1).getString("id");
        }
        TrallerListActivity list = Robolectric.buildActivity(TrallerListActivity.class).setup().get();
        waitUntil(() -> listOf(list).getAdapter().getCount() == travellers + addressCount + 1);
        list.findViewById(R.id.tv_right).performClick();
        // Row travellers + addressCount - 1 is the last address, the one just added. The delete
        // button sits on the following, final row.
        row(listOf(list), travellers + addressCount - 1).findViewById(R.id.delete_iv).performClick();
        row(listOf(list), travellers + addressCount).findViewById(R.id.tv_del).performClick();
        AtomicInteger deleted = countFinished("user/del_express");
        confirmDialog();
        waitUntil(() -> deleted.get() == 1);
        synchronized (server.store) {
            assertNull(server.store.byId(server.store.addresses, added));
        }
        waitUntil(() -> listOf(list).getAdapter().getCount() == travellers + addressCount);
        // Once the list has shrunk, the first address row, at index travellers, still shows the
        // address from the fixture.
        assertEquals("北京市朝阳区阜通东大街6号", text(row(listOf(list), travellers).findViewById(R.id.tv_goods_address)));
    }

    @Test
    public void ticketCountsStayWithinStock() {
        login(server, "1");
        BookTicketsActivity book = open("113", 0, 1);
        int stock = ticket("1132").getIntValue("stock");
        // The first other-ticket row is a sold-out kind: tapping add gives the no-stock toast and
        // leaves its count at 0.
        View soldOut = ((ViewGroup) book.findViewById(R.id.ll_tickets_container)).getChildAt(0);
        soldOut.findViewById(R.id.iv_add).performClick();
        assertEquals(book.getString(R.string.no_ticket_for_this_type_now), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(soldOut.findViewById(R.id.tv_count)));

        View chosen = ((ViewGroup) book.findViewById(R.id.select_ticket_container)).getChildAt(0);
        // The chosen ticket starts at count 1, so stock - 1 taps bring it to stock; with a stock
        // of 5, four taps give 5.
        for (int n = 1; n < stock; n++) {
            chosen.findViewById(R.id.iv_add).performClick();
        }
        assertEquals(String.valueOf(stock), text(chosen.findViewById(R.id.tv_count)));
        chosen.findViewById(R.id.iv_add).performClick();
        // A tap past stock shows the reach_top_level_count toast with the limit and leaves the
        // count unchanged.
        assertEquals(book.getString(R.string.reach_top_level_count, stock), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(stock), text(chosen.findViewById(R.id.tv_count)));
        // The total is stock times ￥100, the price of this ticket.
        assertEquals("￥" + stock * 100, text(book.findViewById(R.id.tv_total_cost)));
    }

    @Test
    public void redPackIsTakenOffTheTotalUntilRemoved() {
        login(server, "1");
        BookTicketsActivity book = open("131", 0, 0);
        assertEquals("￥60", text(book.findViewById(R.id.tv_total_cost)));
        pickRedPack(book, "故宫寻宝营10元红包");
        // The ￥10 pack takes the ￥60 ticket to ￥50; removing the pack restores ￥60 and shows the
        // add-pack link again.
        assertEquals("￥50", text(book.findViewById(R.id.tv_total_cost)));
        assertEquals("故宫寻宝营10元红包", text(book.findViewById(R.id.tv_hb_msg)));
        book.findViewById(R.id.iv_del_hb).performClick();
        assertEquals("￥60", text(book.findViewById(R.id.tv_total_cost)));
        assertEquals(View.VISIBLE, book.findViewById(R.id.tv_add_hb).getVisibility());
    }

    @Test
    public void orderWithoutDateOrWithMissingTravellersIsRefused() {
        login(server, "1");
        int orders = orderCount();
        BookTicketsActivity book = open("131", 0, 0);
        ((ViewGroup) book.findViewById(R.id.ll_tickets_container)).getChildAt(0).findViewById(R.id.iv_add).performClick();
        book.findViewById(R.id.tv_pay).performClick();
        assertEquals(book.getString(R.string.ple_selected_travell_date), ShadowToast.getTextOfLatestToast());

        pickDate(book, 1);
        book.findViewById(R.id.tv_pay).performClick();
        // With a date but no traveller, pay shows a dialog rather than a toast.
        assertEquals(book.getString(R.string.ticket_should_connnect_to_traveller), dialogText());

        pickTravellers(book, 2);
        book.findViewById(R.id.tv_pay).performClick();
        // 王强 has no ID number, so a ticket that needs one is refused and the dialog names him.
        assertEquals(book.getString(R.string.ticket_should_use_id, "王强"), dialogText());
        // Two seconds of main-looper time give any order request a chance to run, so an unchanged
        // order count shows that none was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(orders, orderCount());
    }
}
