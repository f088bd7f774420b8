package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersShotsTmpTest extends ServerTestBase {
    static void shot(Activity a, String name) throws Exception {
        waitUntil(() -> true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil(() -> true);
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/orders-shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        UserInfo user = new UserInfo();
        user.id = "1";
        FXApplication.getInstance().saveUserInfoToLocal(user);
        int a = OrdersTest.order(2);
        int b = OrdersTest.order(1);
        OrderActivity orders = OrdersTest.orders(0);
        waitUntil(() -> OrdersTest.list(orders).getAdapter().getCount() > 2);
        /*
        shot(OrdersTest.detail(b), "detail");
        shot(Robolectric.buildActivity(MyHongBaoActivity.class).setup().get(), "hb");
        shot(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), "collection");
        shot(Robolectric.buildActivity(AboutFXHActivity.class).setup().get(), "about");
        shot(Robolectric.buildActivity(MyFeedbackActivity.class).setup().get(), "feedback");
        */ shot(Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("order_id", a)).setup().get(), "comment");
        PlanActivity pa = Robolectric.buildActivity(PlanActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("isMakePlan", false)).setup().get();
        waitUntil(() -> true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil(() -> true);
        android.support.v4.view.ViewPager vp0 = (android.support.v4.view.ViewPager) pa.findViewById(com.prilanor.android.app.fanxue.R.id.vp);
        for (int k = 0; k < vp0.getChildCount(); k++) {
            java.lang.reflect.Field f = android.widget.AdapterView.class.getDeclaredField("mDataChanged");
            f.setAccessible(true);
            System.out.println("DBG before shot dataChanged=" + f.get(vp0.getChildAt(k)) + " layoutReq=" + vp0.getChildAt(k).isLayoutRequested());
        }
        shot(pa, "plan");
        android.support.v4.view.ViewPager vpx = (android.support.v4.view.ViewPager) pa.findViewById(com.prilanor.android.app.fanxue.R.id.vp);
        int cur = vpx.getCurrentItem();
        vpx.setCurrentItem(cur - 1, false);
        waitUntil(() -> true); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); waitUntil(() -> true);
        shot(pa, "plan_prev");
        vpx.setCurrentItem(cur, false);
        shot(pa, "plan_back_cached");
        vpx.setCurrentItem(cur - 1, false);
        shot(pa, "plan_prev_cached");
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pa.findViewById(com.prilanor.android.app.fanxue.R.id.vp);
        System.out.println("DBG pages=" + vp.getChildCount() + " cur=" + vp.getCurrentItem());
        for (int k = 0; k < vp.getChildCount(); k++) {
            android.widget.GridView g = (android.widget.GridView) vp.getChildAt(k);
            StringBuilder sb = new StringBuilder("DBG page " + k + " left=" + g.getLeft() + " w=" + g.getWidth() + " h=" + g.getHeight() + " children=" + g.getChildCount() + ":");
            for (int c = 0; c < g.getChildCount(); c++) {
                com.prilanor.android.app.fanxue.widget.other.CalendarTextView t = (com.prilanor.android.app.fanxue.widget.other.CalendarTextView) g.getChildAt(c);
                if (t.getSelectedStatus()) sb.append(" [" + t.getText() + "]");
            }
            System.out.println(sb);
            android.widget.ListAdapter ad = g.getAdapter();
            StringBuilder sb2 = new StringBuilder("DBG fresh:");
            for (int c = 0; c < ad.getCount(); c++) {
                com.prilanor.android.app.fanxue.widget.other.CalendarTextView t = (com.prilanor.android.app.fanxue.widget.other.CalendarTextView) ad.getView(c, null, g);
                if (t.getSelectedStatus()) sb2.append(" [" + t.getText() + "]");
            }
            System.out.println(sb2 + " layoutReq=" + g.isLayoutRequested() + " attached=" + g.isAttachedToWindow());
        }
        if (true) return;
        Intent qr = new Intent().putExtra("order", OrdersTest.fetched(b)).putExtra("ticket_name", "成人票 x1,");
        QRInfoActivity q = Robolectric.buildActivity(QRInfoActivity.class, qr).setup().get();
        OrdersTest.waitRunningClock(() -> ((android.widget.ImageView) q.findViewById(com.prilanor.android.app.fanxue.R.id.iv_qr_info)).getDrawable() != null);
        shot(q, "qr");
    }
}
