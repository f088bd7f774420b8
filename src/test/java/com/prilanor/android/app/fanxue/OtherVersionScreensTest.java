package com.prilanor.android.app.fanxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.appfunctionpart.hot.HotFragment;
import com.prilanor.android.app.fanxue.appfunctionpart.main.ChoiseInsuranceActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.ChoisePayUtilActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.FillInformationActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VAdActivitiesFragment;
import com.prilanor.android.app.fanxue.appfunctionpart.person.ContactBookActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.ExchangeActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.InvitedHongBaoActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MineActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyPlanActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyRobTicketsActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.OnLineServiceActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.PhoneServiceActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.hot.PlanActivity;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

/**
 * The screens of other versions that nothing in the app starts: each opens with its layout when started
 * as a caller would, and shows its key view.
 */
public class OtherVersionScreensTest extends ServerTestBase {

    @Before
    public void logIn() {
        UserInfo user = new UserInfo();
        user.id = "1";
        user.username = "13800000001";
        user.nickname = "乐乐妈妈";
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Test
    public void mineShowsTheUserAndItsEntries() {
        MineActivity mine = open(MineActivity.class);
        assertEquals("乐乐妈妈", text(mine, R.id.tv_name));
        assertTrue(mine.findViewById(R.id.tv_my_grap).isShown());
    }

    @Test
    public void myRobTicketsListsTheGrabbedTickets() {
        Map<String, String> grab = new HashMap<>();
        grab.put("user_id", "1");
        grab.put("id", "1");
        assertEquals(0, server.call("ticket/grab", grab).getIntValue("status"));

        MyRobTicketsActivity tickets = open(MyRobTicketsActivity.class);
        ListView rows = list(tickets.getWindow().getDecorView(), R.id.myrobtick_ListView);
        waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("儿童剧《小王子》门票", ((TextView) row.findViewById(R.id.myrob_activity_name)).getText().toString());
        assertEquals("1人参与", ((TextView) row.findViewById(R.id.join_people_num)).getText().toString());
    }

    @Test
    public void myRobTicketsOffersARetryWhenTheRecordsFailToLoad() {
        UserInfo noGrabs = new UserInfo();
        noGrabs.id = "3";
        FXApplication.getInstance().saveUserInfoToLocal(noGrabs);
        MyRobTicketsActivity tickets;
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            tickets = open(MyRobTicketsActivity.class);
            waitUntil(() -> tickets.findViewById(R.id.myrobticket_onLoadingBar).findViewById(R.id.tv_hint).isShown());
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        TextView hint = tickets.findViewById(R.id.myrobticket_onLoadingBar).findViewById(R.id.tv_hint);
        assertEquals(tickets.getString(R.string.load_error), hint.getText().toString());
        hint.performClick();
        waitUntil(() -> hint.isShown() && "暂时没有抢票记录".equals(hint.getText().toString()));
    }

    @Test
    public void myPlanShowsTheCalendarOverAnEmptyList() {
        MyPlanActivity plan = open(MyPlanActivity.class);
        ListView rows = list(plan.getWindow().getDecorView(), R.id.PullToRefreshListView);
        TextView month = rows.findViewById(R.id.tv_title);
        assertTrue(month.isShown());
        assertTrue(month.getText().toString().contains("年"));
    }

    @Test
    public void hotPlanHostsThePlanCalendar() {
        PlanActivity plan = open(PlanActivity.class);
        Fragment shown = plan.getSupportFragmentManager().findFragmentById(R.id.fl);
        assertNotNull(shown);
        assertTrue(shown.getView().isShown());
    }

    @Test
    public void contactBookOpensWithItsList() {
        ContactBookActivity book = open(ContactBookActivity.class);
        ListView rows = list(book.getWindow().getDecorView(), R.id.PullToRefreshListView);
        assertTrue(rows.isShown());
        assertEquals("通讯录", text(book, R.id.tv_center));
    }

    @Test
    public void contactBookListsAPlainMobileNumber() {
        UiSteps.provide(android.provider.ContactsContract.AUTHORITY, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER},
                new Object[] {"乐乐爸爸", "13800000002"}, new Object[] {"小宇爸爸", "+86 138-0000-0003"});
        ContactBookActivity book = open(ContactBookActivity.class);
        ListView rows = list(book.getWindow().getDecorView(), R.id.PullToRefreshListView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("13800000002", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void exchangeShowsTheCodeInput() {
        ExchangeActivity exchange = open(ExchangeActivity.class);
        assertTrue(exchange.findViewById(R.id.et_exchange_code).isShown());
        assertTrue(exchange.findViewById(R.id.tv_confirm).isShown());
    }

    @Test
    public void invitedHongBaoShowsTheInviteWaysAndListHeads() {
        InvitedHongBaoActivity invite = open(InvitedHongBaoActivity.class);
        LinearLayout ways = invite.findViewById(R.id.ll_invite_type_container);
        assertEquals("微信好友", ((TextView) ways.getChildAt(0)).getText().toString());
        assertTrue(ways.isShown());
        ListView rows = list(invite.getWindow().getDecorView(), R.id.PullToRefreshListView);
        assertEquals("好友", ((TextView) rows.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void serviceScreensShowTheirTitles() {
        assertEquals("在线客服", text(open(OnLineServiceActivity.class), R.id.tv_center));
        PhoneServiceActivity phone = open(PhoneServiceActivity.class);
        assertEquals("电话客服", text(phone, R.id.tv_center));
        assertTrue(phone.findViewById(R.id.phone_service_call).isShown());
    }

    @Test
    public void choiseInsuranceMarksTheTappedRow() {
        ChoiseInsuranceActivity insurance = open(ChoiseInsuranceActivity.class);
        ListView rows = list(insurance.getWindow().getDecorView(), R.id.PullToRefreshListView);
        assertEquals(6, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        View third = rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, null, rows);
        assertNotNull(((TextView) third.findViewById(R.id.tv_price)).getCompoundDrawables()[2]);
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals(null, ((TextView) first.findViewById(R.id.tv_price)).getCompoundDrawables()[2]);
    }

    @Test
    public void choisePayUtilShowsBothWaysAndPay() {
        ChoisePayUtilActivity pay = open(ChoisePayUtilActivity.class);
        assertTrue(pay.findViewById(R.id.tv_pay_by_weichat).isShown());
        assertTrue(pay.findViewById(R.id.tv_pay_by_zfb).isShown());
        assertTrue(pay.findViewById(R.id.tv_pay).isShown());
    }

    @Test
    public void fillInformationAnswersWithItsOwnResultCode() {
        FillInformationActivity fill = open(FillInformationActivity.class);
        assertEquals("填写信息", text(fill, R.id.tv_center));
        fill.findViewById(R.id.fill_information_button).performClick();
        assertEquals(5998, shadowOf(fill).getResultCode());
        assertTrue(fill.isFinishing());
    }

    private static ListView host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return list(fragment.getView(), R.id.PullToRefreshListView);
    }

    @Test
    public void hotFragmentListsTheHotRecommendations() {
        ListView rows = host(new HotFragment());
        waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() > 0);
        assertTrue(rows.isShown());
    }

    @Test
    public void vadActivitiesFragmentListsTheRelatedActivities() {
        VAdActivitiesFragment fragment = new VAdActivitiesFragment();
        Bundle args = new Bundle();
        args.putString("activity_id", "111");
        args.putInt("type", 1);
        fragment.setArguments(args);
        ListView rows = host(fragment);
        waitUntil(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() > 0);
        assertTrue(rows.isShown());
    }
}
