package com.prilanor.android.app.fanxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.prilanor.android.app.fanxue.appfunctionpart.around.CitySelectedActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.RobTicketsActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.SuccessUserActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.push.ProcessPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShots extends ServerTestBase {
    static void shot(View root, String name) throws Exception {
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/shots-" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        UserInfo user = new UserInfo(); user.id = "1"; user.phone = "13800000001"; user.username = "13800000001";
        FXApplication.getInstance().saveUserInfoToLocal(user);
        FXApplication.getInstance().setLocationName("深圳市");
        FXApplication.getInstance().setIsLocationCityOpen(true);
        Activity city = Robolectric.buildActivity(CitySelectedActivity.class).setup().get();
        shot(city.getWindow().getDecorView(), "city");
        Intent i = new Intent().putExtra("id", "3").putExtra("name", "通用5元红包").putExtra("type", 2)
                .putExtra("startTime", System.currentTimeMillis() / 1000 - 100).putExtra("endTime", System.currentTimeMillis() / 1000 + 3600);
        RobTicketsActivity rob = Robolectric.buildActivity(RobTicketsActivity.class, i).setup().get();
        shot(rob.getWindow().getDecorView(), "robhb");
        rob.findViewById(R.id.rob_grab).performClick();
        shot(rob.getWindow().getDecorView(), "robhb2");
        rob.findViewById(R.id.rob_winners).performClick();
        Activity su = Robolectric.buildActivity(SuccessUserActivity.class, shadowOf(rob).getNextStartedActivity()).setup().get();
        shot(su.getWindow().getDecorView(), "success");
        Intent t = new Intent().putExtra("id", "4").putExtra("name", "深圳欢乐谷门票")
                .putExtra("startTime", System.currentTimeMillis() / 1000 - 100).putExtra("endTime", System.currentTimeMillis() / 1000 + 3600);
        RobTicketsActivity rt = Robolectric.buildActivity(RobTicketsActivity.class, t).setup().get();
        shot(rt.getWindow().getDecorView(), "robticket");
        rt.findViewById(R.id.rob_grab).performClick();
        shot(rt.getWindow().getDecorView(), "robticket2");
        Dialog d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "robdialog");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProcessPushMessage.showWindow(main, "{\"id\":\"401\",\"name\":\"深圳湾亲子观鸟\",\"address\":\"南山区滨海大道\",\"plan_time\":\"1767268800\",\"lng\":\"113.9\",\"lat\":\"22.5\"}");
        android.view.WindowManager wm = (android.view.WindowManager) main.getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.iv_make_address) != null) { v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY)); v.layout(0,0,720,1280); shot(v, "push"); }
        }
        ListView tickets = main.findViewById(R.id.ticket_listView);
        ((android.widget.ScrollView) ((com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView) main.findViewById(R.id.pullToRefreshScrollView)).getRefreshableView()).scrollTo(0, 1100);
        shot(main.getWindow().getDecorView(), "mainscrolled");
    }
}
