package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.model.ClassList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** The hot-mother class list: classes newest first, a row opens the class, retry after a failed load reloads. */
public class HotMotherClassesActivityTest extends ServerTestBase {

    private static HotMotherClassesActivity open() {
        return Robolectric.buildActivity(HotMotherClassesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotMotherClassesActivity.class)).setup().get();
    }

    @Test
    public void listOpensAClass() {
        HotMotherClassesActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.hot_mother_list);
        waitUntil(() -> list.getAdapter().getCount() == 1 + 5 + 1); // banner space, 5 classes, footer
        ClassList newest = (ClassList) list.getAdapter().getItem(1);
        assertEquals("如何陪孩子读绘本", newest.title);

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotMotherDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.id, detail.getStringExtra("hotm_school_id"));
        assertEquals(newest.video, detail.getStringExtra("Video_Url"));
        assertEquals(newest.re_title, detail.getStringExtra("sub_title"));
    }

    @Test
    public void retryAfterAFailedFirstPageReloads() {
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        HotMotherClassesActivity activity;
        View hint;
        try {
            activity = open();
            hint = activity.findViewById(R.id.onLoadingBar).findViewById(R.id.tv_hint);
            waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        ListView list = (ListView) activity.findViewById(R.id.hot_mother_list);
        hint.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 7);
    }
}
