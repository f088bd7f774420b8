/*
 * Drives PlanActivity as user 1, with plans made straight on the server through user/add_plan and
 * then compared with what the list and the calendar show. The decor view is laid out at a fixed
 * 480 by 2000 pixels so calendar cells exist and have positions; a cell is found on the grid whose
 * left edge equals the pager's scroll offset, which is the month on screen. A day counts as
 * offered when its cell is drawn in text_black. Races between a server reply and a month swipe are
 * set up by swiping before a counted request finishes and checking the month shown afterwards.
 * Server data is always read under the store's lock.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.Plan;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.other.CalendarTextView;
import com.prilanor.android.app.fanxue.widget.other.VPCalendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The plan calendar: my plans of the month, check in, delete, add a plan on a chosen day, and picking a date. */
public class PlanActivityTest extends ServerTestBase {
    /**
     * Computed once when the class loads and shared by every test.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void logIn() {
        // Saved as the local user, so the activity asks for and changes user 1's plans.
        UserInfo user = new UserInfo();
        user.id = "1";
        FXApplication.getInstance().saveUserInfoToLocal(user);
    }

    /** A plan of user 1 for an activity without dates (a venue), on the given day; returns its id. */
    private static String plan(String activityId, LocalDate day) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", "1");
        p.put("activity_id", activityId);
        // plan_time is the epoch second of local midnight at the start of the day.
        p.put("plan_time", String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        return server.call("user/add_plan", p).getJSONObject("result").getString("id");
    }

    /**
     * Returns null once the plan is gone, which the delete test relies on.
     */
    private static JSONObject storedPlan(String id) {
        synchronized (server.store) {
            return server.store.byId(server.store.plans, id);
        }
    }

    /** Names of user 1's plans (of one activity, or all) in this month on the server, by plan time. */
    private static List<String> serverPlanNames(String activityId) {
        List<JSONObject> plans = new ArrayList<>();
        synchronized (server.store) {
            for (JSONObject p : server.store.ownedBy(server.store.plans, "1")) {
                // Comparing the first days of both months matches year and month together; any
                // plan_date of another year or month is left out.
                if (LocalDate.parse(p.getString("plan_date")).withDayOfMonth(1).equals(TODAY.withDayOfMonth(1))
                        && (activityId == null || activityId.equals(p.getString("activity_id")))) {
                    plans.add(p);
                }
            }
        }
        // Sorted by plan_time compared as strings, to match the list's order.
        plans.sort((x, y) -> x.getString("plan_time").compareTo(y.getString("plan_time")));
        List<String> names = new ArrayList<>();
        for (JSONObject p : plans) {
            names.add(p.getString("name"));
        }
        return names;
    }

    /** The product's dates are moved to run from today to the 5th of next month. */
    private static void runsFromTodayIntoNextMonth(String productId) {
        synchronized (server.store) {
            JSONObject p = server.store.byId(server.store.products, productId);
            p.put("start_date", TODAY.toString());
            p.put("end_date", TODAY.plusMonths(1).withDayOfMonth(5).toString());
        }
    }

    /**
     * A day cell in text_black is one the activity offers for choosing.
     */
    private static boolean offered(Activity a, int day) {
        return day(a, day).getCurrentTextColor() == a.getResources().getColor(R.color.text_black);
    }

    private static PlanActivity open(Intent intent) {
        PlanActivity activity = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        // Laid out at once because day() and visibleRow need measured children.
        layOut(activity);
        return activity;
    }

    private static void layOut(Activity activity) {
        // A fixed size so the grids and list rows are measured and placed as on a screen.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.DeleteListView);
    }

    private static List<String> shownPlanNames(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Header rows come first in the adapter, so counting starts after them.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            names.add(((Plan) adapter.getItem(i)).name);
        }
        return names;
    }

    private static View planRow(ListView list, String planId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            if (planId.equals(((Plan) adapter.getItem(i)).id)) {
                // Returns a freshly built row from the adapter, not the one on screen, or null
                // when the plan is not listed.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** The row of this plan as the list now draws it. */
    private static View visibleRow(ListView list, String planId) {
        // Child i of the list shows adapter position getFirstVisiblePosition() + i; null when the
        // plan's row is not drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && planId.equals(((Plan) list.getAdapter().getItem(position)).id)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The calendar cell drawn for this day of the month now shown. */
    private static CalendarTextView day(Activity a, int day) {
        // Lays out again first, so the pager's scroll offset and the grid positions are current
        // after a swipe.
        layOut(a);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            // The pager also keeps neighbouring months; only the grid at the scroll offset is the
            // month on screen.
            if (grid.getLeft() != pager.getScrollX()) {
                continue;
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                CalendarTextView cell = (CalendarTextView) grid.getChildAt(i);
                // The first cell whose text is the day number is taken.
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void myPlansShowThisMonthsPlansOnTheCalendarAndTheList() {
        plan("113", TODAY);
        // isMakePlan false opens the plain plan view, not the add-a-plan mode.
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ListView list = list(activity);
        // Waits until the list holds exactly this month's server plans in plan-time order.
        waitUntil(() -> shownPlanNames(list).equals(serverPlanNames(null)));
        assertTrue(shownPlanNames(list).contains("北京海洋馆"));
        String[] months = activity.getResources().getStringArray(R.array.months);
        // The title is the year, the year word and the month name from R.array.months.
        assertEquals(TODAY.getYear() + activity.getString(R.string.year) + months[TODAY.getMonthValue() - 1], title(activity));
        assertEquals(String.valueOf(TODAY.getMonthValue()), ((TextView) activity.findViewById(R.id.my_plan_month)).getText().toString());
        assertTrue(day(activity, TODAY.getDayOfMonth()).getSelectedStatus());

        day(activity, TODAY.getDayOfMonth()).performClick();
        // In this mode a tap on a day opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        int thisMonth = pager.getCurrentItem();
        // Swipes to the previous month without animation and back once its loading bar has gone.
        pager.setCurrentItem(thisMonth - 1, false);
        View loading = activity.findViewById(R.id.load_bar);
        waitUntil(() -> loading.getVisibility() == View.GONE);
        pager.setCurrentItem(thisMonth, false);
        assertEquals(TODAY.getYear() + activity.getString(R.string.year) + months[TODAY.getMonthValue() - 1], title(activity));
        // The month loaded before is not asked for again, yet its plans and circled days must come
        // back.
        assertTrue("back on a month already loaded, its plan days are circled again", day(activity, TODAY.getDayOfMonth()).getSelectedStatus());
        assertEquals(serverPlanNames(null), shownPlanNames(list));
    }

    @Test
    public void aLateReplyForAMonthSwipedPastLeavesTheShownMonthsList() {
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ListView list = list(activity);
        waitUntil(() -> !shownPlanNames(list).isEmpty() && shownPlanNames(list).equals(serverPlanNames(null)));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        int thisMonth = pager.getCurrentItem();
        // Counting starts after the first load, so only requests made by the swipes are seen.
        AtomicInteger asked = countFinished("user/my_plan");
        pager.setCurrentItem(thisMonth - 1, false);
        pager.setCurrentItem(thisMonth, false);
        // Exactly one my_plan request finishes after the swipes; the shown month's list must stay,
        // not be replaced by that late reply.
        waitUntil(() -> asked.get() == 1);
        assertEquals(serverPlanNames(null), shownPlanNames(list));
    }

    @Test
    public void aPlanAddedJustBeforeASwipeStaysOnItsOwnMonth() {
        runsFromTodayIntoNextMonth("152");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class)
                .putExtra("actvitiy_id", "152").putExtra("date", TODAY.toString());
        PlanActivity activity = open(intent);
        ListView list = list(activity);
        int chosen = TODAY.getDayOfMonth();
        // Waits for the plan's dates to arrive, when today's cell turns offered.
        waitUntil(() -> offered(activity, chosen));
        AtomicInteger added = countFinished("user/add_plan");
        day(activity, chosen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        int thisMonth = pager.getCurrentItem();
        // The swipe happens before the add reply; the reply must still be kept under this month.
        pager.setCurrentItem(thisMonth + 1, false);
        waitUntil(() -> added.get() == 1);
        pager.setCurrentItem(thisMonth, false);
        assertEquals(1, serverPlanNames("152").size());
        assertEquals(serverPlanNames("152"), shownPlanNames(list));
        assertTrue(day(activity, chosen).getSelectedStatus());
    }

    @Test
    public void aPlanDeletedJustBeforeASwipeLeavesItsOwnMonth() {
        // A day two away that stays in this month: on the 1st or 2nd it is two days later, e.g.
        // the 3rd; otherwise two days earlier, e.g. the 8th on the 10th.
        LocalDate other = TODAY.getDayOfMonth() <= 2 ? TODAY.plusDays(2) : TODAY.minusDays(2);
        String id = plan("114", other);
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ListView list = list(activity);
        waitUntil(() -> planRow(list, id) != null);
        AtomicInteger deleted = countFinished("user/delete_plan");
        ((ViewGroup) ((ViewGroup) planRow(list, id)).getChildAt(1)).getChildAt(0).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        int thisMonth = pager.getCurrentItem();
        // The swipe happens before the delete reply; the plan must still leave this month's list
        // and calendar.
        pager.setCurrentItem(thisMonth - 1, false);
        waitUntil(() -> deleted.get() == 1);
        pager.setCurrentItem(thisMonth, false);
        assertNull(planRow(list, id));
        assertFalse(day(activity, other.getDayOfMonth()).getSelectedStatus());
    }

    @Test
    public void everyMonthHasItsName() {
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        String[] months = activity.getResources().getStringArray(R.array.months);
        // Rounds the page index down to a multiple of 12, e.g. 29 to 24; the assertions then
        // expect pages 24 to 35 to be this year's January to December.
        int thisYear = (pager.getCurrentItem() / 12) * 12;
        for (int m = 1; m <= 12; m++) {
            pager.setCurrentItem(thisYear + m - 1, false);
            assertEquals(TODAY.getYear() + activity.getString(R.string.year) + months[m - 1], title(activity));
        }
    }

    @Test
    public void checkingInIsKeptAndTheButtonTurnsToReview() {
        String id = plan("112", TODAY);
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ListView list = list(activity);
        waitUntil(() -> planRow(list, id) != null);
        // Laid out so the row on screen exists before its button is read.
        layOut(activity);
        TextView button = (TextView) visibleRow(list, id).findViewById(R.id.tv_btn);
        assertEquals(activity.getString(R.string.plan_status_sign), button.getText().toString());
        button.performClick();
        // The server must store status 2 and the drawn row must show the review text; each check
        // lays the list out again to pick up the redrawn row.
        waitUntil(() -> {
            layOut(activity);
            return storedPlan(id).getIntValue("status") == 2 && activity.getString(R.string.plan_status_go_mark)
                    .equals(((TextView) visibleRow(list, id).findViewById(R.id.tv_btn)).getText().toString());
        });
    }

    @Test
    public void deletingAPlanIsKeptAndLeavesTheListAndTheCalendar() {
        // A neighbouring day in this month: the 2nd when today is the 1st, yesterday otherwise.
        LocalDate other = TODAY.getDayOfMonth() == 1 ? TODAY.plusDays(1) : TODAY.minusDays(1);
        String id = plan("111", other);
        PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
        ListView list = list(activity);
        waitUntil(() -> planRow(list, id) != null);
        // A day with a plan is circled on the calendar.
        assertTrue(day(activity, other.getDayOfMonth()).getSelectedStatus());

        ViewGroup row = (ViewGroup) planRow(list, id);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Waits until the server no longer has the plan and the list no longer shows it.
        waitUntil(() -> storedPlan(id) == null && planRow(list, id) == null);
        assertEquals(serverPlanNames(null), shownPlanNames(list));
        assertFalse(day(activity, other.getDayOfMonth()).getSelectedStatus());
    }

    @Test
    public void aPlanIsAddedOnTheChosenDayOnlyOnce() {
        runsFromTodayIntoNextMonth("151");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class)
                .putExtra("actvitiy_id", "151").putExtra("date", TODAY.toString());
        PlanActivity activity = open(intent);
        ListView list = list(activity);
        int chosen = TODAY.getDayOfMonth();
        waitUntil(() -> offered(activity, chosen));

        day(activity, chosen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Exactly one plan on the server and one row in the list.
        waitUntil(() -> serverPlanNames("151").size() == 1 && shownPlanNames(list).size() == 1);
        // Position 1 is the first plan after the single header row; its plan_date is today in ISO
        // form.
        assertEquals(TODAY.toString(), ((Plan) list.getAdapter().getItem(1)).plan_date);
        assertTrue(day(activity, chosen).getSelectedStatus());

        // Cleared so the check below sees only a dialog the second tap might open.
        ShadowDialog.reset();
        day(activity, chosen).performClick();
        // A second tap on the same day only shows a toast; no dialog opens and no second plan is
        // made.
        assertEquals(activity.getString(R.string.this_activity_is_int_your_plan), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, serverPlanNames("151").size());
    }

    @Test
    public void datePickOffersTheDaysLeftInEachMonthAndHandsTheChosenOneBack() {
        // isChoiseDate true turns the screen into a date picker for the product's dates.
        runsFromTodayIntoNextMonth("161");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false)
                .putExtra("isChoiseDate", true).putExtra("actvitiy_id", "161").putExtra("date", TODAY.toString());
        PlanActivity activity = open(intent);
        assertEquals(activity.getString(R.string.date_pick), ((TextView) activity.findViewById(R.id.tv_center)).getText().toString());
        waitUntil(() -> offered(activity, TODAY.getDayOfMonth()));
        assertTrue(offered(activity, TODAY.lengthOfMonth()));
        // On the 1st, day 1 is today and offered, so the check only applies on later days.
        assertTrue("a past day is not offered", TODAY.getDayOfMonth() == 1 || !offered(activity, 1));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        waitUntil(() -> offered(activity, 1) && offered(activity, 5));
        // The 6th is past the product's end date.
        assertFalse(offered(activity, 6));
        day(activity, 5).performClick();
        // Picking a day finishes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LocalDate next = TODAY.plusMonths(1);
        // The value is year-month-day without zero padding, e.g. a third month and the 5th give
        // year + "-3-5".
        assertEquals(next.getYear() + "-" + next.getMonthValue() + "-5", shadowOf(activity).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void aDatePickSetBackToThisMonthHandsBackADayOfThisMonth() {
        runsFromTodayIntoNextMonth("161");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false)
                .putExtra("isChoiseDate", true).putExtra("actvitiy_id", "161").putExtra("date", TODAY.toString());
        PlanActivity activity = open(intent);
        waitUntil(() -> offered(activity, TODAY.getDayOfMonth()));
        View calendar = activity.findViewById(R.id.vp);
        // Climbs the parents of the pager until the VPCalendar that holds it.
        while (!(calendar instanceof VPCalendar)) {
            calendar = (View) calendar.getParent();
        }
        ((VPCalendar) calendar).setCurrentDate(null);
        day(activity, TODAY.getDayOfMonth()).performClick();
        assertEquals(TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + TODAY.getDayOfMonth(),
                shadowOf(activity).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void daysSitUnderTheirWeekdaysWhereTheWeekStartsOnMonday() {
        Locale before = Locale.getDefault();
        // In this locale weeks start on Monday; the grid must still put Sunday first.
        Locale.setDefault(Locale.FRANCE);
        try {
            PlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false));
            CalendarTextView first = day(activity, 1);
            // DayOfWeek runs from Monday 1 to Sunday 7, so value % 7 is the number of blank cells
            // before day 1: none when the month starts on Sunday, one when it starts on Monday.
            assertEquals("7 weekday headers, Sunday first, then the blanks", 7 + TODAY.withDayOfMonth(1).getDayOfWeek().getValue() % 7,
                    ((GridView) first.getParent()).getPositionForView(first));
        } finally {
            // Restored so later tests run with the default locale they started with.
            Locale.setDefault(before);
        }
    }
}
