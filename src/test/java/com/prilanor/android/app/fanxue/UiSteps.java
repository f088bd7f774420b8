package com.prilanor.android.app.fanxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.appfunctionpart.main.ZZPickPhotoActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

/** Steps the booking, login and account tests share: what the user and the host do between screens. */
public class UiSteps {

    public static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The app keeps this server user as the logged-in one. */
    public static UserInfo login(ApiServer server, String userId) {
        JSONObject user = server.call("user/index", params("user_id", userId)).getJSONObject("result");
        UserInfo info = user.toJavaObject(UserInfo.class);
        FXApplication.getInstance().saveUserInfoToLocal(info);
        return info;
    }

    /** Opens the screen a screen asked a result of. */
    public static <T extends Activity> T follow(IntentForResult request, Class<T> type) {
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    public static void deliver(Activity asker, IntentForResult request, Activity answered) {
        assertTrue(answered.isFinishing());
        shadowOf(asker).receiveResult(request.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** The next screen started of this type; screens started before it are passed over. */
    public static Intent started(Class<? extends Activity> type) {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        ServerTestBase.waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(any).peekNextStartedActivity()) != null
                    && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(any).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(any).getNextStartedActivity();
    }

    /** Lays the list out (as the screen's window would) and returns the view at this adapter position. */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(position + headers - list.getFirstVisiblePosition());
    }

    public static ListView listOf(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The message of the latest app dialog; null while the latest one is another kind (a progress dialog). */
    public static String dialogText() {
        View hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint);
        return hint == null ? null : text(hint);
    }

    /** The device's photo library holds one picture (a PNG in the app's files); returns its path. */
    public static String photoOnDevice() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, 0x3366cc);
            }
        }
        ImageIO.write(image, "png", file);
        provide(MediaStore.AUTHORITY, new String[] {MediaStore.Images.Media.DATA}, new Object[] {file.getAbsolutePath()});
        return file.getAbsolutePath();
    }

    /** The device's content provider for the authority answers every query with these rows. */
    public static void provide(String authority, final String[] columns, final Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The asker opened the photo picker: the user ticks the library's picture and confirms. */
    public static void pickPhoto(Activity asker) {
        IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        ZZPickPhotoActivity pick = follow(request, ZZPickPhotoActivity.class);
        GridView grid = (GridView) pick.findViewById(R.id.gv);
        ServerTestBase.waitUntil(() -> grid.getAdapter().getCount() == 2);
        row(grid, 1).performClick();
        pick.findViewById(R.id.tv_right).performClick();
        deliver(asker, request, pick);
    }

    /** Taps the page's send-code button and reads the code from the SMS the server sent. */
    public static String sendCode(ApiServer server, Activity page, int button, String phone) {
        page.findViewById(button).performClick();
        ServerTestBase.waitUntil(() -> !page.findViewById(button).isEnabled());
        confirmDialog();
        return server.lastSmsCode(phone);
    }

    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }
}
