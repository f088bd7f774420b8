/*
 * Opens the main screen on its second tab, finds the ClassifyFragment's view and checks its
 * category blocks, one per entry of Constant.CLASSIFY_IDS, against products the server holds for
 * the chosen area. Expected names are read from server.store under its lock, and city changes are
 * fed in by answering the picker the tab starts for a result. One test points the API base-URL
 * property at a closed port to make the block requests fail and restores it in a finally block.
 * Waits rely on waitUntil and countFinished from the base class.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.appfunctionpart.main.HotMotherDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesAndActicitiesActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** The classify tab: one block per category with its first activities, the hot-mother classes, the links. */
public class ClassifyFragmentTest extends ServerTestBase {
    private MainActivity main;

    @Before
    public void located() {
        FXApplication.getInstance().setLocationName("深圳");
        FXApplication.getInstance().setArea_id("440300");
    }

    private View openClassifyTab() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((ViewGroup) main.findViewById(R.id.table_bar)).getChildAt(1).performClick();
        // Idling the main looper lets the tab switch attach the fragment before the fragment list
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassifyFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no classify tab");
    }

    /**
     * The name of the first product of this area and type, in store order; null when there is
     * none.
     */
    private static String nameOfOnly(String type) {
        synchronized (server.store) {
            for (JSONObject p : server.store.products) {
                if ("440300".equals(p.getString("area")) && type.equals(p.getString("type"))) {
                    return p.getString("name");
                }
            }
        }
        return null;
    }

    @Test
    public void blocksAndClassesFillAndOpen() {
        View tab = openClassifyTab();
        ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.container_classify);
        // One block is added for each category id.
        assertEquals(Constant.CLASSIFY_IDS.length, blocks.getChildCount());
        View lastBlock = blocks.getChildAt(blocks.getChildCount() - 1);
        String lastName = nameOfOnly(String.valueOf(Constant.CLASSIFY_IDS[Constant.CLASSIFY_IDS.length - 1]));
        // Waits for the last block to fill; the first block's text is then read without waiting.
        waitUntil(() -> lastName.equals(((TextView) lastBlock.findViewById(R.id.classify_tv_one)).getText().toString()));
        View firstBlock = blocks.getChildAt(0);
        assertEquals(nameOfOnly("1"), ((TextView) firstBlock.findViewById(R.id.classify_tv_one)).getText().toString());
        assertEquals("场馆", ((TextView) firstBlock.findViewById(R.id.classify_item_title)).getText().toString());
        TextView classOne = (TextView) tab.findViewById(R.id.tv_watch_title_one);
        waitUntil(() -> "如何陪孩子读绘本".equals(classOne.getText().toString()));

        GridView grid = (GridView) tab.findViewById(R.id.gridView_classify);
        // Grid position 2 must open the list screen for the third category id, passed as the int
        // extra type.
        grid.performItemClick(null, 2, 2);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(VenuesAndActicitiesActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Constant.CLASSIFY_IDS[2], list.getIntExtra("type", 0));

        firstBlock.findViewById(R.id.classify_content_one).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VenuesOrActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first item of the first block is product 411.
        assertEquals("411", detail.getStringExtra("activity_id"));

        tab.findViewById(R.id.iv_hot_class_one_layout).performClick();
        Intent hotClass = shadowOf(main).getNextStartedActivity();
        assertEquals(HotMotherDetailActivity.class.getName(), hotClass.getComponent().getClassName());
        assertEquals("1", hotClass.getStringExtra("hotm_school_id"));
    }

    @Test
    public void aFailedBlockAsksForRetryInsteadOfRetryingForever() {
        // Counts finished activity/lists requests, failed ones included.
        AtomicInteger listRequests = countFinished("activity/lists");
        View tab;
        View hint;
        // Port 1 on the loopback address has nothing listening, so each block request fails.
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            tab = openClassifyTab();
            hint = tab.findViewById(R.id.onLoadingBar).findViewById(R.id.tv_hint);
            waitUntil(() -> listRequests.get() >= 1 && hint.getVisibility() == View.VISIBLE);
            // After the first failure the test waits another 500 ms; the count must still be 1, so
            // no request was made again on its own.
            long until = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > until);
            assertEquals(1, listRequests.get());
        } finally {
            // Restored in finally so later tests reach the server even if an assertion above
            // fails.
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        // Tapping the hint asks again, now against the real server, and the first block must fill.
        hint.performClick();
        TextView firstName = (TextView) ((ViewGroup) tab.findViewById(R.id.container_classify)).getChildAt(0)
                .findViewById(R.id.classify_tv_one);
        waitUntil(() -> nameOfOnly("1").equals(firstName.getText().toString()));
    }

    private static String title(ViewGroup blocks, int block, int slot) {
        return ((TextView) blocks.getChildAt(block).findViewById(slot)).getText().toString();
    }

    /**
     * Taps the address, then answers the picker's for-result intent with RESULT_OK, a city and its
     * area_id.
     */
    private void pickCity(View tab, String city, String areaId) {
        tab.findViewById(R.id.tv_address_shower).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("city", city).putExtra("area_id", areaId));
    }

    @Test
    public void aCityChangeLeavesOnlyTheNewCitysItemsInTheBlocks() {
        FXApplication.getInstance().setArea_id("110100");
        View tab = openClassifyTab();
        ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.container_classify);
        int last = blocks.getChildCount() - 1;
        // Waits until the old city has items in both the first block's third slot and the last
        // block's first slot, so the later checks see them replaced.
        waitUntil(() -> !title(blocks, 0, R.id.classify_tv_three).isEmpty() && !title(blocks, last, R.id.classify_tv_one).isEmpty());

        pickCity(tab, "上海市", "310100");
        waitUntil(() -> "上海科技馆".equals(title(blocks, 0, R.id.classify_tv_one)) && "音乐剧《猫》亲子场".equals(title(blocks, last, R.id.classify_tv_one)));
        // The new city has one item in the first block, so the second and third slots must be
        // empty and the second slot must carry no product tag.
        assertEquals("", title(blocks, 0, R.id.classify_tv_two) + title(blocks, 0, R.id.classify_tv_three));
        assertNull(blocks.getChildAt(0).findViewById(R.id.classify_content_two).getTag());

        pickCity(tab, "拉萨市", "540100");
        // This area has no items here, so every checked slot goes empty.
        waitUntil(() -> title(blocks, 0, R.id.classify_tv_one).isEmpty() && title(blocks, last, R.id.classify_tv_one).isEmpty());
        // Drains screens started earlier so the next check sees only what the tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before
        }
        blocks.getChildAt(0).findViewById(R.id.classify_content_one).performClick();
        // An emptied slot must start nothing when tapped.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void citiesPickedWhileTheBlocksLoadLeaveEachBlockWithTheLastCitysOwnItems() {
        View tab = openClassifyTab();
        ViewGroup blocks = (ViewGroup) tab.findViewById(R.id.container_classify);
        int last = blocks.getChildCount() - 1;
        // Two cities picked back to back while the blocks are still loading.
        pickCity(tab, "北京市", "110100");
        pickCity(tab, "上海市", "310100");
        waitUntil(() -> "音乐剧《猫》亲子场".equals(title(blocks, last, R.id.classify_tv_one)));
        // The extra 500 ms gives late replies for the first city time to arrive and wrongly
        // overwrite a block.
        long until = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > until);
        for (int b = 0; b <= last; b++) {
            Product first = (Product) blocks.getChildAt(b).findViewById(R.id.classify_content_one).getTag();
            // The first slot's tag is the shown Product; it must be of the block's own category
            // and from area 310100.
            assertEquals("block " + b, String.valueOf(Constant.CLASSIFY_IDS[b]), first.type);
            synchronized (server.store) {
                assertEquals("block " + b, "310100", server.store.byId(server.store.products, first.id).getString("area"));
            }
        }
    }
}
