/*
 * Tests the grab flow from the home tab. Helpers store a user as logged in, set the application's
 * area and open MainActivity until its ticket list has rows. tapRow clicks a row of a home list
 * and builds the RobTicketsActivity that the row started. Tests then press the grab button and
 * read the results from the page, its toasts, the RobTicketDialog and the store's userTickets,
 * which grabbed counts per user and ticket. One test first uses up the last ticket through the
 * server as another user; another edits a stored ticket before the home tab loads.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.appfunctionpart.person.RobTicketDialog;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Grabbing a free ticket or a red pack from the home tab (RobTicketsActivity) against the stand-in's quotas. */
public class RobTicketsTest extends ServerTestBase {

    /**
     * Saves the user on the device only, with no server call; username and phone both carry the
     * phone number.
     */
    private static void login(String id, String phone) {
        UserInfo user = new UserInfo();
        user.id = id;
        user.username = phone;
        user.phone = phone;
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    /** The home tab of a city, loaded; the area is set as the launcher or the city picker sets it. */
    private static MainActivity home(String areaId, String city) {
        // All four area settings are made before the activity is built, so setup already sees the
        // chosen city.
        FXApplication app = FXApplication.getInstance();
        app.setLocationName(city);
        app.setArea_id(areaId);
        app.setAreaName(city);
        app.setIsLocationCityOpen(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView tickets = home.findViewById(R.id.ticket_listView);
        // The ticket list is filled from a server answer, so the helper returns only once it has
        // rows; the red pack list is not waited for here.
        waitUntil(() -> tickets.getCount() > 0);
        return home;
    }

    /** Taps a row of a home-tab list and opens the screen it starts. */
    private static RobTicketsActivity tapRow(MainActivity home, int listId, int row) {
        ListView list = home.findViewById(listId);
        // The row's view, position and id are all passed, so a listener that reads any of them
        // sees a real tap; getChildAt returns null for a row that is not laid out.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // The started intent is checked to target RobTicketsActivity and then used unchanged to
        // build it, so its extras are the ones the home tab sent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RobTicketsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RobTicketsActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Counts the store rows that match both ids: 1 after a grab, and still 1 after a refused
     * second grab.
     */
    private static int grabbed(String userId, String ticketId) {
        int n = 0;
        synchronized (server.store) {
            for (JSONObject t : server.store.userTickets) {
                n += t.getString("user_id").equals(userId) && t.getString("ticket_id").equals(ticketId) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void aTicketRowOpensTheGrabWhichSucceedsOnceAndShowsItsExchangeDetails() {
        login("1", "13800000001");
        final RobTicketsActivity rob = tapRow(home("110100", "北京市"), R.id.ticket_listView, 0);
        assertEquals("儿童剧《小王子》门票", text(rob.getWindow().getDecorView(), R.id.rob_name));
        final Button grab = rob.findViewById(R.id.rob_grab);
        // The remaining count and an enabled button show that the ticket details have loaded
        // before the grab is pressed.
        waitUntil(() -> text(rob.getWindow().getDecorView(), R.id.rob_count).startsWith("剩余20张") && grab.isEnabled());

        grab.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RobTicketDialog && ShadowDialog.getLatestDialog().isShowing());
        String code;
        // The newest userTickets row is the grab just made; its num is the exchange code the
        // dialog must show.
        synchronized (server.store) {
            code = server.store.userTickets.get(server.store.userTickets.size() - 1).getString("num");
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("兑换码：" + code, text(dialog, R.id.rob_activity_code));
        assertEquals("兑换地址：西城区西长安街2号", text(dialog, R.id.rob_activity_adress));
        assertEquals(1, grabbed("1", "1"));
        // After the grab the remaining count drops from 20 to 19.
        waitUntil(() -> text(rob.getWindow().getDecorView(), R.id.rob_count).startsWith("剩余19张"));

        // The dialog is closed first so the second press acts on the page; the server refuses it
        // with the already-grabbed toast and adds no second row.
        dialog.findViewById(R.id.rob_exchange_delete).performClick();
        grab.performClick();
        waitUntil(() -> "您已经抢过这张票了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grabbed("1", "1"));
    }

    @Test
    public void aGrabIsRefusedWhenTheLastTicketWentMeanwhileOrBeforeTheStart() {
        login("3", "13800000003");
        MainActivity home = home("440300", "深圳市");
        final RobTicketsActivity rob = tapRow(home, R.id.ticket_listView, 0);
        final Button grab = rob.findViewById(R.id.rob_grab);
        waitUntil(() -> text(rob.getWindow().getDecorView(), R.id.rob_count).startsWith("剩余1张") && grab.isEnabled());

        // User 1 grabs ticket 4 directly on the server while user 3's page still shows 1 left and
        // an enabled button; status 0 is the server's success.
        Map<String, String> other = new HashMap<>();
        other.put("user_id", "1");
        other.put("id", "4");
        assertEquals(0, server.call("ticket/grab", other).getIntValue("status"));
        // User 3's grab then finds the quota empty: the sold-out toast appears and user 3 gets no
        // row.
        grab.performClick();
        waitUntil(() -> "票已经被抢完了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grabbed("3", "4"));

        // The second row of the same home tab is a ticket that has not started yet: its button is
        // disabled and shows start_rob_not_started.
        RobTicketsActivity later = tapRow(home, R.id.ticket_listView, 1);
        assertEquals("深圳博物馆讲解名额", text(later.getWindow().getDecorView(), R.id.rob_name));
        assertFalse(later.findViewById(R.id.rob_grab).isEnabled());
        assertEquals(later.getString(R.string.start_rob_not_started), text(later.getWindow().getDecorView(), R.id.rob_grab));
    }

    @Test
    public void aTicketWithoutADiscountPriceShowsZeroForIt() {
        // cx_price_txt is removed from ticket 5 before the home tab loads, so its row must show
        // the yuan sign followed by 0.
        synchronized (server.store) {
            server.store.byId(server.store.grabTickets, "5").remove("cx_price_txt");
        }
        MainActivity home = home("440300", "深圳市");
        View row = ((ListView) home.findViewById(R.id.ticket_listView)).getChildAt(1);
        assertEquals("深圳博物馆讲解名额", text(row, R.id.tv_name));
        assertEquals(home.getString(R.string.tag_yuan_sign) + "0", text(row, R.id.tv_price_discount));
    }

    @Test
    public void aGrabbedRedPackShowsItsWinners() {
        login("1", "13800000001");
        final RobTicketsActivity rob = tapRow(home("440300", "深圳市"), R.id.red_pack_listView, 0);
        final Button grab = rob.findViewById(R.id.rob_grab);
        // The red pack page is ready once its subtitle has loaded and the button is enabled.
        waitUntil(() -> "人人有份5元红包".equals(text(rob.getWindow().getDecorView(), R.id.rob_sub_title)) && grab.isEnabled());

        grab.performClick();
        // A successful red pack grab changes the button text to start_rob_joined and shows the
        // start_rob_hb_success toast.
        waitUntil(() -> rob.getString(R.string.start_rob_joined).equals(grab.getText().toString()));
        assertEquals(rob.getString(R.string.start_rob_hb_success), ShadowToast.getTextOfLatestToast());

        // The winners link starts SuccessUserActivity; built from that intent, it must show
        // exactly one winner, named 乐乐妈妈.
        rob.findViewById(R.id.rob_winners).performClick();
        Intent winners = shadowOf(rob).getNextStartedActivity();
        SuccessUserActivity screen = Robolectric.buildActivity(SuccessUserActivity.class, winners).setup().get();
        assertEquals(screen.getString(R.string.success_friend), text(screen.getWindow().getDecorView(), R.id.tv_center));
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.pullToRefreshGridView)).getRefreshableView();
        assertEquals(1, grid.getCount());
        assertEquals("乐乐妈妈", text(grid.getChildAt(0), R.id.nameTv));
    }
}
