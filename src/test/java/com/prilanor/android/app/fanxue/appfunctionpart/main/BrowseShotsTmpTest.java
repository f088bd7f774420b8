package com.prilanor.android.app.fanxue.appfunctionpart.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.application.FXApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseShotsTmpTest extends ServerTestBase {
    static void shot(Activity a, String name) throws Exception {
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/browse/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    @Test
    public void shots() throws Exception {
        FXApplication.getInstance().setArea_id("110100");
        SearchActivity s = open(SearchActivity.class, new Intent().putExtra("globalSearch", true));
        shot(s, "search_history");
        ((EditText) s.findViewById(R.id.et_search)).setText("区");
        s.findViewById(R.id.tv_search_text).performClick();
        shot(s, "search_results");
        shot(open(VenuesAndActicitiesActivity.class, new Intent().putExtra("type", 1)), "category");
        shot(open(SubjectTopicActivity.class, new Intent().putExtra("subjectId", "33").putExtra("subjectType", "1")), "topic");
        shot(open(HotMotherClassesActivity.class, new Intent()), "hot_classes");
        shot(open(HotMotherDetailActivity.class, new Intent().putExtra("hotm_school_id", "1").putExtra("title", "如何陪孩子读绘本")
                .putExtra("img", server.baseUrl() + "/img/class1.png").putExtra("play_count", "12:30").putExtra("sub_title", "sub")), "hot_detail");
        VenuesOrActivityDetailActivity d = open(VenuesOrActivityDetailActivity.class, new Intent().putExtra("activity_id", "131"));
        shot(d, "detail_intro");
        d.findViewById(R.id.venues_activity_observable_scroll_view).scrollTo(0, 400);
        shot(d, "detail_tickets");
        View top = d.findViewById(R.id.scroll_top_layout);
        View rg = d.findViewById(R.id.rg_navigation);
        System.out.println("GEOM H=" + top.getHeight() + " ty=" + top.getTranslationY() + " rgTop=" + rg.getTop() + " rgH=" + rg.getHeight() + " rgVis=" + rg.getVisibility()+ " sy=" + d.findViewById(R.id.venues_activity_observable_scroll_view).getScrollY());
        d.findViewById(R.id.rb_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.venues_activity_observable_scroll_view).scrollTo(0, 400);
        shot(d, "detail_photos");
        d.findViewById(R.id.rb_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.venues_activity_observable_scroll_view).scrollTo(0, 400);
        shot(d, "detail_comments");
        VenuesOrActivityDetailActivity t = open(VenuesOrActivityDetailActivity.class, new Intent().putExtra("activity_id", "114"));
        t.findViewById(R.id.venues_activity_observable_scroll_view).scrollTo(0, 400);
        shot(t, "detail_tui");
        FXApplication.getInstance().setLocationName("深圳");
        FXApplication.getInstance().setArea_id("440300");
        MainActivity m = open(MainActivity.class, new Intent());
        ((android.view.ViewGroup) m.findViewById(R.id.table_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(m, "classify");
        d.findViewById(R.id.ibtn_share).performClick();
        shot(d, "detail_share");
    }
}
