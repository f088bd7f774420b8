/*
 * Checks how the app's list and pager adapters bind rows and what their running timers keep
 * reachable. setUp() gives each test a fresh plain Activity and a ListView used only as the parent
 * argument to getView. Most tests build an adapter over hand-made model objects, inflate a row for
 * one position with a null convertView, then pass that same row back for another position and
 * check the recycled row shows only the new item's state. Two tests start a countdown or carousel,
 * drop the last strong reference and use collected() to see whether a queued tick keeps the object
 * alive. text() reads a TextView inside a row by id.
 */
package com.prilanor.android.app.fanxue.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.AdvModel;
import com.prilanor.android.app.fanxue.model.GrapTicketModel;
import com.prilanor.android.app.fanxue.model.HomePageImgCache;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.Plan;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductComment;
import com.prilanor.android.app.fanxue.model.RedPack;
import com.prilanor.android.app.fanxue.widget.other.CutDownView;
import com.prilanor.android.app.fanxue.widget.other.VPCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rows bound through the adapters as their screens bind them: first inflation, then a recycled row for another position. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {
    private Activity activity;
    /**
     * Never laid out; it is only the parent argument getView needs for inflation.
     */
    private ListView parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new ListView(activity);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the collector until the referent is gone or the tries are spent. */
    private static boolean collected(WeakReference<?> ref) throws InterruptedException {
        // System.gc() is only a request, so it is repeated up to 20 times with 20 ms pauses, about
        // 400 ms at most, stopping once the reference clears.
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        return ref.get() == null;
    }

    @Test
    public void collectionRowsShowTheFifthRowsLookOnlyOnTheFifthRow() {
        CollectionListViewAda adapter = new CollectionListViewAda(activity);
        // Position 4 is inflated fresh; the same row is then rebound to position 0 to see what
        // position 4 left behind.
        View row = adapter.getView(4, null, parent);
        assertEquals(activity.getString(R.string.grap_ticket_now), text(row, R.id.tv_click_to_watch));

        row = adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hot_mother_play).getVisibility());
        // A recycled row must lose the fifth row's texts, not keep them.
        assertEquals("", text(row, R.id.tv_watch_count));
        assertEquals("", text(row, R.id.tv_click_to_watch));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theFifthCollectionRowsSubtitleIsFourteenSp() {
        View row = new CollectionListViewAda(activity).getView(4, null, parent);
        // getDimension and getTextSize both return pixels at the configured xhdpi density, so the
        // comparison holds whatever unit the dimension is declared in.
        assertEquals(activity.getResources().getDimension(R.dimen.text_size_14),
                ((TextView) row.findViewById(R.id.tv_subtitle)).getTextSize(), 0.01f);
    }

    @Test
    public void aCommentRowShowsItsStars() {
        ProductComment comment = new ProductComment();
        comment.content = "很好玩";
        comment.star = 4;
        // A mutable ArrayList rather than the fixed-size list Arrays.asList returns.
        View row = new VADCommentAdapter(activity, 40, new ArrayList<>(Arrays.asList(comment))).getView(0, null, parent);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_evaluation)).getRating(), 0.01f);
    }

    private static GrapTicketModel ticket(String name) {
        // Epoch seconds; with now = 1000 the ticket runs from 940 to 4600, so it is on sale when
        // the row is bound.
        long now = System.currentTimeMillis() / 1000;
        GrapTicketModel t = new GrapTicketModel();
        t.name = name;
        t.price_txt = "100";
        t.cx_price_txt = "0";
        t.start_time = String.valueOf(now - 60);
        t.end_time = String.valueOf(now + 3600);
        return t;
    }

    @Test
    public void aStoppedTicketCountdownStartsAgainWhenItsRowIsBound() {
        TicketAdapter adapter = new TicketAdapter(activity);
        adapter.reFreshData(Arrays.asList(ticket("a"), ticket("b")));
        View row = adapter.getView(0, null, parent);
        ((CutDownView) row.findViewById(R.id.cutDownView)).stopCutDown();
        row = adapter.getView(1, row, parent);
        assertEquals("b", text(row, R.id.tv_name));
        assertEquals(activity.getString(R.string.grap_hb_right_now), text(row, R.id.tv_rush_ticket));
    }

    @Test
    public void aRecycledTicketRowWithoutAnOriginalPriceShowsNone() {
        GrapTicketModel free = ticket("b");
        // The first row shows the yuan sign plus "100"; rebound to this ticket, it must be empty
        // rather than keep the old price.
        free.price_txt = null;
        TicketAdapter adapter = new TicketAdapter(activity);
        adapter.reFreshData(Arrays.asList(ticket("a"), free));
        View row = adapter.getView(0, null, parent);
        assertEquals(activity.getString(R.string.tag_yuan_sign) + "100", text(row, R.id.tv_price_origin));
        assertEquals("", text(adapter.getView(1, row, parent), R.id.tv_price_origin));
    }

    @Test
    public void aRunningCountdownDoesNotKeepItsViewAlive() throws InterruptedException {
        CutDownView view = new CutDownView(activity);
        long now = System.currentTimeMillis() / 1000;
        // Starts a countdown that has one hour left, so ticks are still pending when the view is
        // dropped.
        view.startCutDown(now - 60, now + 3600);
        WeakReference<CutDownView> ref = new WeakReference<>(view);
        // Clearing the local removes the test's own strong reference, leaving only the weak one
        // and whatever the countdown queued.
        view = null;
        assertTrue("the queued tick still holds the view", collected(ref));
    }

    private static AdvModel ad(String img) {
        AdvModel ad = new AdvModel();
        ad.posi = "2";
        ad.img = img;
        return ad;
    }

    @Test
    public void theAutoAdvanceTicksDoNotKeepTheCarouselAlive() throws InterruptedException {
        AdvAdapter adapter = new AdvAdapter(activity, new LinearLayout(activity), new ViewPager(activity));
        // Two ads are loaded before the adapter is dropped, so any auto-advance ticks it queues
        // are still pending.
        adapter.refresh(new ArrayList<>(Arrays.asList(ad("a"), ad("b"))));
        WeakReference<AdvAdapter> ref = new WeakReference<>(adapter);
        adapter = null;
        assertTrue("the queued tick still holds the adapter", collected(ref));
    }

    @Test
    public void cachedAdsShownAgainFromTheSameListStayShown() {
        AdvAdapter adapter = new AdvAdapter(activity, new LinearLayout(activity), new ViewPager(activity));
        HomePageImgCache cache = new HomePageImgCache();
        cache.setByteStr("");
        List<HomePageImgCache> ads = new ArrayList<>(Arrays.asList(cache));
        adapter.refreshCacheData(ads);
        // Refreshing twice with the same list object must leave that list with its one entry.
        adapter.refreshCacheData(ads);
        assertEquals(1, ads.size());
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
    }

    @Test
    public void afterTheCarouselMovedOnARefreshLightsTheDotOfTheAdShown() {
        LinearLayout dots = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        AdvAdapter adapter = new AdvAdapter(activity, dots, pager);
        pager.setAdapter(adapter);
        ArrayList<AdvModel> ads = new ArrayList<>(Arrays.asList(ad("a"), ad("b"), ad("c")));
        adapter.refresh(ads);
        // Jumps without animation to item 4; the assertion expects dot index 1, which is 4 % 3 for
        // three ads.
        pager.setCurrentItem(4, false);
        // The second refresh must light the dot for the ad currently shown rather than the first
        // ad.
        adapter.refresh(ads);
        ImageView selected = new ImageView(activity);
        selected.setImageResource(R.drawable.view_ad_circle_selected);
        // Drawables loaded from the same resource share one ConstantState, so a fresh ImageView
        // gives the reference to compare with.
        assertEquals(selected.getDrawable().getConstantState(), ((ImageView) dots.getChildAt(1)).getDrawable().getConstantState());
    }

    @Test
    public void aRecycledRedPackRowOfAnotherStatusReportsItsOwnPack() {
        RedPack usable = new RedPack();
        usable.type = 1;
        RedPack other = new RedPack();
        other.type = 1;
        // The first pack keeps the default status; this one differs only by status 3.
        other.status = 3;
        final List<Object> used = new ArrayList<>();
        HBAdapter adapter = new HBAdapter(activity, new ArrayList<>(Arrays.asList(usable, other)));
        // Records the data argument each click reports.
        adapter.setConnectWithAdapterIF((id, data, view) -> used.add(data));
        // The inner call inflates a row for the usable pack; the outer call rebinds it to the
        // other pack.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        row.findViewById(R.id.red_pack_use).performClick();
        // The click must report only the pack the row now shows.
        assertEquals(Arrays.asList(other), used);
    }

    @Test
    public void onlyTheLastOrderRowShowsTheDividerWhenRowsAreRecycled() {
        ArrayList<MyOrder> orders = new ArrayList<>(Arrays.asList(new MyOrder(), new MyOrder(), new MyOrder()));
        OrderAdapter adapter = new OrderAdapter(activity, orders, false);
        View row = adapter.getView(0, null, parent);
        // The row from position 0 is rebound to the last position, 2, which shows the divider.
        assertEquals(View.VISIBLE, adapter.getView(2, row, parent).findViewById(R.id.dis).getVisibility());
        // Rebound to the middle position, the same row must hide the divider it showed for
        // position 2.
        assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.dis).getVisibility());
    }

    private static Product product(String type) {
        Product p = new Product();
        p.type = type;
        p.name = "p" + type;
        return p;
    }

    @Test
    public void aRecycledTopicRowGivesItsBottomMarginBack() {
        VenuesAndActivitiesAdapter adapter = new VenuesAndActivitiesAdapter(activity,
                new ArrayList<>(Arrays.asList(product("7"), product("1"))));
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // The rebound row must reset the top margin of its bottom view to 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.bottom).getLayoutParams()).topMargin);
    }

    @Test
    public void aRecycledPlanRowWithoutADateShowsNoDay() {
        Plan dated = new Plan();
        dated.name = "a";
        dated.plan_date = "2026-12-17";
        Plan undated = new Plan();
        undated.name = "b";
        PlanAdapter adapter = new PlanAdapter(activity, new VPCalendar(activity), new ArrayList<>(Arrays.asList(dated, undated)));
        View row = adapter.getView(0, null, parent);
        // The dated plan shows just the day-of-month part of its date.
        assertEquals("17", text(row, R.id.tv_date));
        row = adapter.getView(1, row, parent);
        // The undated plan must clear the day left by the previous binding.
        assertEquals("", text(row, R.id.tv_date));
    }
}
