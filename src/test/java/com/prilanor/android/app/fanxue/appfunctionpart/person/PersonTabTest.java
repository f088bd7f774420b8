/*
 * Robolectric tests that drive the home screen's fourth tab-bar item, the account screen, the
 * password screen and the QR capture screen against the stub server from ServerTestBase. Each test
 * first calls login for a store user, so what the screens fetch depends on that user. The tests
 * check results by reading server.store directly, and every such read is wrapped in synchronized
 * (server.store). personTab and homeOnPersonTab share one way of opening the tab; only the second
 * keeps the controller, so a test can pause and resume the home screen to make it fetch again.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import static com.prilanor.android.app.fanxue.UiSteps.confirmDialog;
import static com.prilanor.android.app.fanxue.UiSteps.deliver;
import static com.prilanor.android.app.fanxue.UiSteps.dialogText;
import static com.prilanor.android.app.fanxue.UiSteps.follow;
import static com.prilanor.android.app.fanxue.UiSteps.listOf;
import static com.prilanor.android.app.fanxue.UiSteps.login;
import static com.prilanor.android.app.fanxue.UiSteps.params;
import static com.prilanor.android.app.fanxue.UiSteps.photoOnDevice;
import static com.prilanor.android.app.fanxue.UiSteps.pickPhoto;
import static com.prilanor.android.app.fanxue.UiSteps.row;
import static com.prilanor.android.app.fanxue.UiSteps.sendCode;
import static com.prilanor.android.app.fanxue.UiSteps.started;
import static com.prilanor.android.app.fanxue.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.login.RegisterAndFindPassWordActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** The person tab, the account page and the merchant's ticket exchange by scanning the customer's QR. */
public class PersonTabTest extends ServerTestBase {

    /** The home screen with its person tab chosen; returns the tab's view. */
    private static View personTab() {
        // Clicks child index 3 of table_bar to reach the tab, then waits, because the
        // PersonFragment and its view may not exist right after the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.table_bar)).getChildAt(3).performClick();
        // Both checks are needed: the fragment may be found before it has created its view, and
        // getView is null until then.
        waitUntil(() -> person(home) != null && person(home).getView() != null);
        return person(home).getView();
    }

    /** The home screen on its person tab, to pause and resume it. */
    private static ActivityController<MainActivity> homeOnPersonTab() {
        // Returns the controller rather than the activity so that callers can run pause().resume()
        // and have the fragment fetch again.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) home.get().findViewById(R.id.table_bar)).getChildAt(3).performClick();
        waitUntil(() -> person(home.get()) != null && person(home.get()).getView() != null);
        return home;
    }

    /**
     * Returns the first attached PersonFragment, or null while none has been added yet, which is
     * why callers poll it inside waitUntil.
     */
    private static Fragment person(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * orderType is the child index in ll_order_navigation, and child 1 of that item is its dot.
     * The first test checks indices 1 to 3 against order statuses 0 to 2, so the index is the
     * status plus one.
     */
    private static boolean dotShown(View tab, int orderType) {
        ViewGroup item = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.ll_order_navigation)).getChildAt(orderType);
        return item.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns a clone taken under the store's lock, so the caller reads a snapshot rather than the
     * live entry.
     */
    private static JSONObject user(String id) {
        synchronized (server.store) {
            return (JSONObject) server.store.byId(server.store.users, id).clone();
        }
    }

    @Test
    public void personTabShowsTheUserAndWhichOrdersWait() {
        login(server, "1");
        // has[s] becomes true when user 1 owns an order with status s, for s from 0 to 2. For
        // example, orders with statuses 0, 1 and 5 give {true, true, false}, so dots 1 and 2 show
        // and dot 3 stays hidden.
        boolean[] has = new boolean[3];
        synchronized (server.store) {
            for (JSONObject o : server.store.ownedBy(server.store.orders, "1")) {
                // Statuses of 3 and above are skipped, which also keeps the index inside the
                // three-element array.
                if (o.getIntValue("status") < 3) {
                    has[o.getIntValue("status")] = true;
                }
            }
        }
        View tab = personTab();
        assertEquals("乐乐妈妈", text(tab.findViewById(R.id.tv_name)));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_login_or_register).getVisibility());
        // Polled because the dots are set only after the order list arrives from the server.
        waitUntil(() -> dotShown(tab, 1) == has[0] && dotShown(tab, 2) == has[1] && dotShown(tab, 3) == has[2]);
        // Makes sure the fixture really has orders in the first two states, so the dot check above
        // is not passed merely because nothing is shown.
        assertTrue(has[0] && has[1]);
        // User 1 gets no merchant QR entry, unlike user 2 in the tests below.
        assertEquals(View.GONE, tab.findViewById(R.id.ll_qr_code).getVisibility());
    }

    @Test
    public void theUnpaidDotGoesWhenNoOrderIsLeft() {
        login(server, "3");
        // Creates an order of one ticket with price id 1121, with use_time one day ahead: the
        // current seconds plus 86400.
        String id = server.call("user/add_order", params("user_id", "3", "activity_id", "112", "use_time",
                String.valueOf(System.currentTimeMillis() / 1000 + 86400), "ticket_price[0][id]", "1121", "ticket_price[0][num]", "1"))
                .getJSONObject("result").getString("id");
        ActivityController<MainActivity> home = homeOnPersonTab();
        View tab = person(home.get()).getView();
        // The new order makes dot 1 appear before anything is changed.
        waitUntil(() -> dotShown(tab, 1));
        // The order is set to status 4 and then deleted, so it no longer counts toward dot 1.
        server.call("user/order_status", params("user_id", "3", "order_id", id, "status", "4"));
        server.call("user/del_order", params("user_id", "3", "order_id", id));
        // The counter is registered before the resume, so it counts only the fetch that the resume
        // starts.
        AtomicInteger fetched = countFinished("user/my_order");
        home.pause().resume();
        // Reading the dot only after exactly one my_order request has finished means the screen
        // has applied the new list.
        waitUntil(() -> fetched.get() == 1);
        assertFalse(dotShown(tab, 1));
    }

    @Test
    public void aMerchantCheckLostToTheNetworkIsAskedAgain() {
        login(server, "2");
        // Registered before the request so that the failed check is counted too.
        AtomicInteger checked = countFinished("user/checkProvider");
        // Points the API at port 1 on localhost, where connections fail. The finally block
        // restores the stub server's URL, so later requests in this test and in other tests reach
        // it.
        System.setProperty(ApiServer.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        ActivityController<MainActivity> home;
        try {
            home = homeOnPersonTab();
            waitUntil(() -> checked.get() == 1);
        } finally {
            System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
        }
        View qr = person(home.get()).getView().findViewById(R.id.ll_qr_code);
        // After the failed check the merchant entry stays hidden.
        assertEquals(View.GONE, qr.getVisibility());
        // Resuming sends the check again, now to the stub server, which answers that user 2 is a
        // merchant.
        home.pause().resume();
        waitUntil(() -> qr.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNicknameLikeTheUsernameIsKept() {
        login(server, "2");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(listOf(account), 0); // lays the list out with its head and foot
        account.getWindow().getDecorView().findViewById(R.id.rl_nickName).performClick();
        // The nickname row starts FillMsgActivity for a result. follow builds that activity from
        // the started intent.
        IntentForResult fill = shadowOf(account).getNextStartedActivityForResult();
        FillMsgActivity msg = follow(fill, FillMsgActivity.class);
        ((EditText) msg.findViewById(R.id.et_input)).setText("13800000002");
        msg.findViewById(R.id.tv_confirm).performClick();
        // Hands msg's result back to the account screen, which then sends the new nickname.
        deliver(account, fill, msg);
        // The stored nickname must equal the typed digits exactly.
        waitUntil(() -> "13800000002".equals(user("2").getString("nickname")));
    }

    @Test
    public void accountChangesAreKeptByTheServer() throws Exception {
        login(server, "3");
        // The old avatar value is kept so the wait below can tell when the upload has replaced it.
        String oldFace = user("3").getString("face");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(listOf(account), 0); // lays the list out with its head and foot
        View head = account.getWindow().getDecorView();
        assertEquals("小宇爸爸", text(head.findViewById(R.id.tv_nickName)));
        assertEquals("13800000003", text(head.findViewById(R.id.tv_cellphone)));

        // Puts a photo on the device for pickPhoto to choose after the avatar row opens the
        // picker.
        photoOnDevice();
        head.findViewById(R.id.rl_avatar).performClick();
        pickPhoto(account);
        waitUntil(() -> !user("3").getString("face").equals(oldFace));

        head.findViewById(R.id.rl_nickName).performClick();
        IntentForResult fill = shadowOf(account).getNextStartedActivityForResult();
        FillMsgActivity msg = follow(fill, FillMsgActivity.class);
        // The input field opens with the current nickname already filled in.
        assertEquals("小宇爸爸", ((EditText) msg.findViewById(R.id.et_input)).getText().toString());
        ((EditText) msg.findViewById(R.id.et_input)).setText("小宇爸比");
        msg.findViewById(R.id.tv_confirm).performClick();
        deliver(account, fill, msg);
        // Waits for the label first, then checks that the server holds the same value.
        waitUntil(() -> "小宇爸比".equals(text(head.findViewById(R.id.tv_nickName))));
        assertEquals("小宇爸比", user("3").getString("nickname"));

        account.findViewById(R.id.tv_modify_pw).performClick();
        Intent modify = started(RegisterAndFindPassWordActivity.class);
        // getIntExtra falls back to 0 when the extra is missing, so a missing type fails this
        // check.
        assertEquals(RegisterAndFindPassWordActivity.TYPE_RESTRT_PASSWORD, modify.getIntExtra("type", 0));
        RegisterAndFindPassWordActivity pw = Robolectric.buildActivity(RegisterAndFindPassWordActivity.class, modify).setup().get();
        ((EditText) pw.findViewById(R.id.et_input_phone)).setText("13800000003");
        // sendCode returns the verification code the stub server issued for this number, which is
        // then typed in as the user would.
        String code = sendCode(server, pw, R.id.tv_send_checkcode_shower, "13800000003");
        ((EditText) pw.findViewById(R.id.et_input_message_code)).setText(code);
        ((EditText) pw.findViewById(R.id.et_input_pw)).setText("xy2024");
        pw.findViewById(R.id.tv_next).performClick();
        // The screen finishes once the change succeeds; only after that is the stored password
        // checked.
        waitUntil(pw::isFinishing);
        assertEquals("xy2024", user("3").getString("password"));
    }

    /** A camera frame (NV21, the camera's default 640x480) showing this text as a QR code. */
    private static byte[] frameShowing(String text) throws Exception {
        // The UTF-8 hint keeps non-ASCII order names and ticket titles intact in the code.
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix qr = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
        int w = 640, h = 480;
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size.
        // 640*480 = 307200 luma bytes plus 153600 chroma bytes gives 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // The value 128 makes the chroma neutral. The loop below overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Offsets 120 and 40 centre the 400x400 code: (640-400)/2 = 120 and (480-400)/2 =
                // 40, so it covers x 120 to 519 and y 40 to 439.
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                // Dark modules get luma 16 and everything else 235, the black and white levels of
                // video-range luma.
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    public void merchantScansTheCustomersTicketAndExchangesIt() throws Exception {
        JSONObject order = null;
        synchronized (server.store) {
            for (JSONObject o : server.store.ownedBy(server.store.orders, "1")) {
                // If several orders have status 1, the last one found is used.
                if (o.getIntValue("status") == 1) {
                    order = (JSONObject) o.clone();
                }
            }
        }
        StringBuilder tickets = new StringBuilder();
        for (Object t : order.getJSONArray("ticket_prices")) {
            // Joins the titles with commas and no leading comma: titles A and B give "A,B".
            tickets.append(tickets.length() > 0 ? "," : "").append(((JSONObject) t).getString("ticket_title"));
        }
        // what the customer's order QR page encodes
        String qrText = order.getString("tick_number") + "/1/" + order.getString("use_time") + "/"
                + order.getString("order_name") + "/" + tickets;

        login(server, "2");
        View tab = personTab();
        // The merchant entry appears only after the provider check answers.
        waitUntil(() -> tab.findViewById(R.id.ll_qr_code).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.ll_qr_code).performClick();
        // Permission is granted before the capture screen is built, so it can open the camera
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class,
                started(MipcaActivityCapture.class)).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Calls surfaceCreated by hand on each callback registered on the fake holder. That is
        // what makes the capture screen open the camera and start the preview checked below.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // Reads the activity's private camera field through reflection to reach its shadow.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // An all-zero frame holds no code, so the screen must keep scanning.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(!capture.isFinishing());
        // The frame with the code is decoded; the screen then finishes and releases the camera.
        shadowOf(camera).invokePreviewCallback(frameShowing(qrText));
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        Intent scanned = started(SweepQRResultActivity.class);
        // The decoded text is passed on unchanged in the "result" extra.
        assertEquals(qrText, scanned.getStringExtra("result"));
        SweepQRResultActivity result = Robolectric.buildActivity(SweepQRResultActivity.class, scanned).setup().get();
        assertEquals(order.getString("order_name"), text(result.findViewById(R.id.tv_activity_name)));
        result.findViewById(R.id.confirm_exchange).performClick();
        String success = result.getString(R.string.exchange_success_merchant);
        // The success dialog appears only after the server answers. By then the order has moved
        // from status 1 to status 2.
        waitUntil(() -> success.equals(dialogText()));
        synchronized (server.store) {
            assertEquals(2, server.store.byId(server.store.orders, order.getString("id")).getIntValue("status"));
        }
        // Dismissing the dialog is what finishes the result screen.
        confirmDialog();
        assertTrue(result.isFinishing());
    }
}
