/*
 * Checks app-wide helpers under Robolectric without a server: the city list saved and read back
 * through DBOperateUtils, the user kept by FXApplication in shared preferences, the phone, ID
 * card, name and fee rules in AppUtils, and the DataBaseWorker queue. The worker tests rely on
 * DataBaseWorker running asynchronousOperate away from the caller and calling handleResultBack
 * afterwards, with each request tagged by a string that removeMsg uses to drop it. Those tests
 * poll with ServerTestBase.waitUntil for the callback, so a result that never comes back leaves
 * the test waiting.
 */
package com.prilanor.android.app.fanxue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prilanor.android.app.fanxue.ServerTestBase.waitUntil;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.database.DataBaseWorker;
import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** The city cache, the saved user and the input rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Sets only id, name and initial letter, the three fields the read-back check compares.
     */
    private static AddressModel city(int id, String name, String sx) {
        AddressModel m = new AddressModel();
        m.id = id;
        m.name = name;
        m.SX = sx;
        return m;
    }

    @Test
    public void cityListIsStoredAndReadBackAndASecondSaveReplacesIt() {
        // With nothing saved, the read gives null rather than an empty list.
        assertNull(DBOperateUtils.readCityList());

        DBOperateUtils.saveCityLIst(new ArrayList<AddressModel>(Arrays.asList(
                city(440300, "深圳市", "S"), city(110100, "北京市", "B"))));
        ArrayList<AddressModel> read = DBOperateUtils.readCityList();
        assertEquals(2, read.size());
        // Rows are compared as a set of id/name/letter strings, so the result does not depend on
        // the order the database returns them in.
        HashSet<String> rows = new HashSet<String>();
        for (AddressModel m : read) {
            rows.add(m.id + "/" + m.name + "/" + m.SX);
        }
        assertEquals(new HashSet<String>(Arrays.asList("440300/深圳市/S", "110100/北京市/B")), rows);

        // A second save with one city leaves exactly one row, showing that a save replaces the
        // stored list instead of adding to it.
        DBOperateUtils.saveCityLIst(new ArrayList<AddressModel>(Arrays.asList(city(310100, "上海市", "S"))));
        read = DBOperateUtils.readCityList();
        assertEquals(1, read.size());
        assertEquals("上海市", read.get(0).name);
    }

    @Test
    public void savedUserIsReadBackAtStartAndClearedOnSignOut() {
        FXApplication app = FXApplication.getInstance();
        UserInfo user = new UserInfo();
        user.id = "12";
        user.username = "13812345678";
        user.nickname = "小明妈妈";
        app.saveUserInfoToLocal(user);

        // as on the next start: the stored JSON is all there is
        app.setUserInfo(null);
        // The preference helper is initialised again before initUserInfo, which rebuilds the user
        // in FXApplication from what saveUserInfoToLocal wrote.
        SharedPreferencesUtil.init(app);
        app.initUserInfo();
        assertEquals("12", app.getUserInfo().id);
        assertEquals("小明妈妈", app.getUserInfo().nickname);
        // checkLoginStatus is used here only as a yes or no probe, true while a user is loaded.
        assertTrue(app.checkLoginStatus(null, false));

        // Saving null clears the stored user, as sign-out does; initUserInfo then finds nothing
        // and leaves the user null.
        app.saveUserInfoToLocal(null);
        app.setUserInfo(null);
        app.initUserInfo();
        assertNull(app.getUserInfo());
        assertFalse(app.checkLoginStatus(null, false));
    }

    @Test
    public void phoneNumberRule() {
        // Accepted are eleven digits starting 13 or 19; rejected are a second digit of 2, ten or
        // twelve digits, a trailing letter, and null.
        assertTrue(AppUtils.checkPhone("13812345678"));
        assertTrue(AppUtils.checkPhone("19912345678"));
        assertFalse(AppUtils.checkPhone("12812345678"));
        assertFalse(AppUtils.checkPhone("1381234567"));
        assertFalse(AppUtils.checkPhone("138123456789"));
        assertFalse(AppUtils.checkPhone("1381234567a"));
        assertFalse(AppUtils.checkPhone(null));
    }

    @Test
    public void idCardRuleChecksLengthAndCheckCode() {
        // Eighteen-character numbers must end in the right check character, with X accepted in
        // either case; a wrong final digit, seventeen characters or two letters fail, while a
        // fifteen-digit number passes.
        assertTrue(AppUtils.checkIsIdCard("11010519491231002X"));
        assertTrue(AppUtils.checkIsIdCard("11010519491231002x"));
        assertTrue(AppUtils.checkIsIdCard("44030519900101123X"));
        assertFalse(AppUtils.checkIsIdCard("110105194912310021"));
        assertTrue(AppUtils.checkIsIdCard("110105491231002"));
        assertFalse(AppUtils.checkIsIdCard("11010519491231002"));
        assertFalse(AppUtils.checkIsIdCard("1101051949123100XX"));
        assertFalse(AppUtils.checkIsIdCard(null));
    }

    @Test
    public void usernameShownInPlaceOfAnEmptyNicknameHidesThePhoneMiddle() {
        // An eleven-digit phone keeps its first three and last four digits with four stars
        // between; a plain name such as zhangsan comes back unchanged.
        assertEquals("138****5678", AppUtils.phoneShow2NickName("13812345678"));
        assertEquals("zhangsan", AppUtils.phoneShow2NickName("zhangsan"));
    }

    @Test
    public void theCityCacheIsStillReadAfterAllPendingReadsWereDropped() throws Exception {
        // Null drops every pending request; the worker must still accept and answer the read
        // started after it.
        DataBaseWorker.removeMsg(null);
        final AtomicBoolean back = new AtomicBoolean();
        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<ArrayList<AddressModel>>() {
            @Override
            public ArrayList<AddressModel> asynchronousOperate() {
                return DBOperateUtils.readCityList();
            }

            @Override
            public void handleResultBack(ArrayList<AddressModel> t) {
                back.set(true);
            }
        }, "");
        waitUntil(back::get);
    }

    @Test
    public void aReadDroppedWhileRunningDoesNotCallBack() throws Exception {
        // running signals that the first read is inside asynchronousOperate and release lets it
        // return, so the drop below happens while the read is in progress.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean dropped = new AtomicBoolean();
        final AtomicBoolean later = new AtomicBoolean();
        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<String>() {
            @Override
            public String asynchronousOperate() {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return "城市";
            }

            @Override
            public void handleResultBack(String t) {
                dropped.set(true);
            }
        }, "cities");
        running.await();
        // Dropped by its tag while blocked, so its result must never reach handleResultBack.
        DataBaseWorker.removeMsg("cities");
        release.countDown();
        // one worker thread: a later read comes back only after the dropped one has finished
        DataBaseWorker.startWorking(new DataBaseWorker.DataBaseCallBack<String>() {
            @Override
            public String asynchronousOperate() {
                return "用户";
            }

            @Override
            public void handleResultBack(String t) {
                later.set(true);
            }
        }, "user");
        // With reads run in order on one thread, the later callback firing means the dropped read
        // has already returned, so a false flag shows its callback was suppressed and not merely
        // late.
        waitUntil(later::get);
        assertFalse(dropped.get());
    }

    @Test
    public void withoutWifiTheDevicesIpv4AddressIsGiven() {
        FXApplication app = FXApplication.getInstance();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With wifi off the address must still come out in dotted IPv4 form; the message shows the
        // actual value on failure.
        assertTrue(app.getIPAddress(), app.getIPAddress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void feeTextDropsTrailingZeros() {
        // Whole amounts print with no decimal point and fractions keep only the digits they need,
        // so 12.5f gives 12.5 and not 12.50.
        assertEquals("80", AppUtils.formatFeeFloat(80f));
        assertEquals("12.5", AppUtils.formatFeeFloat(12.5f));
        assertEquals("9.99", AppUtils.formatFeeFloat(9.99f));
        assertEquals("0", AppUtils.formatFeeFloat(0f));
    }
}
