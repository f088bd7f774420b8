/*
 * Drives the login, registration and password-reset screens under Robolectric against the `server`
 * that ServerTestBase supplies. Each assertion checks both the record in `server.store` and the
 * user FXApplication holds. Robolectric does not launch started activities itself, so each test
 * builds the next screen from the intent the previous one started, types into its EditTexts and
 * clicks. waitUntil lets the app's requests finish before anything is asserted. The first test is
 * one ordered chain: register, set profile, sign out, log in by password, then by code; the
 * sign-out step's intent is reused to open the password login page. The other tests check that bad
 * or unsent input is refused with the expected toast.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.login;

import static com.prilanor.android.app.fanxue.UiSteps.confirmDialog;
import static com.prilanor.android.app.fanxue.UiSteps.deliver;
import static com.prilanor.android.app.fanxue.UiSteps.follow;
import static com.prilanor.android.app.fanxue.UiSteps.listOf;
import static com.prilanor.android.app.fanxue.UiSteps.photoOnDevice;
import static com.prilanor.android.app.fanxue.UiSteps.pickPhoto;
import static com.prilanor.android.app.fanxue.UiSteps.row;
import static com.prilanor.android.app.fanxue.UiSteps.sendCode;
import static com.prilanor.android.app.fanxue.UiSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.ServerTestBase;
import com.prilanor.android.app.fanxue.appfunctionpart.main.MainActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.person.AccountActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code, set avatar and nickname, sign out, log in by password, by code, after a new password. */
public class LoginTest extends ServerTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and click
     * listeners are wired before the test touches them.
     */
    private static LoginActivity loginPage(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The login page as a screen needing a login opens it. */
    private static LoginActivity loginPage() {
        // The tests expect a successful login from a page opened this way to finish it, and they
        // wait on isFinishing for that.
        return loginPage(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("isJustGoBackWhenLoginSuccess", true));
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Locks the store, which the server also touches while serving the app's requests, and returns
     * a clone so later assertions read a snapshot rather than the live record.
     */
    private static JSONObject user(String phone) {
        synchronized (server.store) {
            return (JSONObject) server.store.userByPhone(phone).clone();
        }
    }

    /**
     * Yields null when no one is logged in, so an assertion can compare the phone without a
     * separate null check.
     */
    private static String loggedInPhone() {
        return FXApplication.getInstance().getUserInfo() == null ? null : FXApplication.getInstance().getUserInfo().phone;
    }

    @Test
    public void newUserRegistersSetsProfileSignsOutAndLogsInByPasswordAndByCode() throws Exception {
        String phone = "13700000077";
        LoginActivity login = loginPage();
        // The register link only starts RegisterAndFindPassWordActivity; the test builds that page
        // itself from the intent that started() returns.
        login.findViewById(R.id.tv_register).performClick();
        RegisterAndFindPassWordActivity register = Robolectric.buildActivity(RegisterAndFindPassWordActivity.class,
                started(RegisterAndFindPassWordActivity.class)).setup().get();
        type(register, R.id.et_input_phone, phone);
        // sendCode yields the SMS code issued for this phone, which is typed into the code field
        // next.
        String code = sendCode(server, register, R.id.tv_send_checkcode_shower, phone);
        type(register, R.id.et_input_message_code, code);
        type(register, R.id.et_input_pw, "pw7777");
        register.findViewById(R.id.tv_next).performClick();
        // A finished register page is the sign that the request completed; only then are the
        // stored password and the logged-in phone checked.
        waitUntil(register::isFinishing);
        assertEquals("pw7777", user(phone).getString("password"));
        assertEquals(phone, loggedInPhone());
        // Registration logs the user in, so the login page that opened registration must also
        // close.
        waitUntil(login::isFinishing);

        SetAvatarAndNickNameActivity profile = Robolectric.buildActivity(SetAvatarAndNickNameActivity.class,
                started(SetAvatarAndNickNameActivity.class)).setup().get();
        // A photo is put on the device first so that pickPhoto, after the avatar tap, has
        // something to choose.
        photoOnDevice();
        profile.findViewById(R.id.iv_avatar).performClick();
        pickPhoto(profile);
        type(profile, R.id.et_nickname, "七七妈妈");
        profile.findViewById(R.id.tv_confirm).performClick();
        waitUntil(profile::isFinishing);
        assertEquals("七七妈妈", user(phone).getString("nickname"));
        assertTrue(user(phone).getString("face").startsWith("u"));
        assertEquals("七七妈妈", FXApplication.getInstance().getUserInfo().nickname);

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(listOf(account), 0);
        account.findViewById(R.id.tv_sign_out).performClick();
        // Confirming the sign-out dialog clears the app's user and starts the login page with
        // isForceToMainPageAnyWay set; both facts are asserted next.
        confirmDialog();
        assertNull(FXApplication.getInstance().getUserInfo());
        Intent afterSignOut = started(LoginActivity.class);
        assertTrue(afterSignOut.getBooleanExtra("isForceToMainPageAnyWay", false));

        // The login page is opened with the sign-out intent itself, so it carries the force flag,
        // and a successful login from it is then expected to start MainActivity.
        LoginActivity byPassword = loginPage(afterSignOut);
        type(byPassword, R.id.et_input_phone, phone);
        type(byPassword, R.id.et_input_pw, "pw7777");
        byPassword.findViewById(R.id.tv_login).performClick();
        waitUntil(byPassword::isFinishing);
        assertEquals(phone, loggedInPhone());
        started(MainActivity.class);

        // Clears the user directly rather than through the account page, so the code login below
        // starts logged out.
        FXApplication.getInstance().setUserInfo(null);
        LoginActivity byCode = loginPage();
        ((RadioButton) byCode.findViewById(R.id.rb_message_and_pass)).setChecked(true);
        // Ticking the message-code radio button makes the send-code link visible; sending a code
        // needs that link.
        assertEquals(View.VISIBLE, byCode.findViewById(R.id.tv_send_messagecode_shower).getVisibility());
        type(byCode, R.id.et_input_phone, phone);
        String loginCode = sendCode(server, byCode, R.id.tv_send_messagecode_shower, phone);
        // In code mode the password field takes the SMS code, so the same field id is used for
        // both.
        type(byCode, R.id.et_input_pw, loginCode);
        byCode.findViewById(R.id.tv_login).performClick();
        waitUntil(byCode::isFinishing);
        assertEquals(phone, loggedInPhone());
    }

    @Test
    public void forgottenPasswordIsResetAndUsedToLogIn() {
        String phone = "13800000003";
        LoginActivity login = loginPage();
        login.findViewById(R.id.tv_find_pw).performClick();
        // The find-password link starts its page for a result; the request is kept so deliver can
        // hand the finished page's result back to the login page.
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        RegisterAndFindPassWordActivity find = follow(request, RegisterAndFindPassWordActivity.class);
        type(find, R.id.et_input_phone, phone);
        String code = sendCode(server, find, R.id.tv_send_checkcode_shower, phone);
        type(find, R.id.et_input_message_code, code);
        type(find, R.id.et_input_pw, "newpw3");
        find.findViewById(R.id.tv_next).performClick();
        waitUntil(find::isFinishing);
        assertEquals("newpw3", user(phone).getString("password"));

        // Returning the reset page's result lets the login page log in with the new password and
        // finish; the phone check below confirms this.
        deliver(login, request, find);
        waitUntil(login::isFinishing);
        assertEquals(phone, loggedInPhone());
    }

    @Test
    public void loginChecksRefuseBadInput() {
        LoginActivity login = loginPage();
        login.findViewById(R.id.tv_login).performClick();
        // With both fields empty, the click is refused locally and only the toast is checked.
        assertEquals(login.getString(R.string.hint_correct_inout_userName_and_pw), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_input_phone, "13800000001");
        type(login, R.id.et_input_pw, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        // The wrong password is rejected by the server, so the test waits for the toast instead of
        // reading it at once.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((RadioButton) login.findViewById(R.id.rb_message_and_pass)).setChecked(true);
        // Switching to code mode empties the shared password field.
        assertEquals("", ((EditText) login.findViewById(R.id.et_input_pw)).getText().toString());
        // A seven-digit phone is refused before any code is sent.
        type(login, R.id.et_input_phone, "1380000");
        login.findViewById(R.id.tv_send_messagecode_shower).performClick();
        assertEquals(login.getString(R.string.fill_msg_phone_not_right), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_input_phone, "13800000001");
        // No code was sent for this phone, so a made-up code is refused: the page stays open and
        // no user is set.
        type(login, R.id.et_input_pw, "0000");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.fill_msg_messagecode_not_right), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(FXApplication.getInstance().getUserInfo());
    }

    @Test
    public void codeLoginWithoutASentCodeIsRefused() {
        LoginActivity login = loginPage();
        ((RadioButton) login.findViewById(R.id.rb_message_and_pass)).setChecked(true);
        type(login, R.id.et_input_phone, "13800000001");
        type(login, R.id.et_input_pw, "23583945");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(login.getString(R.string.fill_msg_messagecode_not_right), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetWithoutASentCodeIsRefused() {
        // The page is built directly with TYPE_FIND_PASSWORD and no code is ever sent, so the
        // eight-digit code typed below cannot match.
        RegisterAndFindPassWordActivity find = Robolectric.buildActivity(RegisterAndFindPassWordActivity.class,
                new Intent().putExtra("type", RegisterAndFindPassWordActivity.TYPE_FIND_PASSWORD)).setup().get();
        type(find, R.id.et_input_phone, "13800000002");
        type(find, R.id.et_input_message_code, "59475694");
        type(find, R.id.et_input_pw, "newpw2");
        find.findViewById(R.id.tv_next).performClick();
        assertEquals(find.getString(R.string.fill_msg_messagecode_not_right), ShadowToast.getTextOfLatestToast());
    }
}
