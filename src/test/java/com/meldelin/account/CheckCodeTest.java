/*
 * Tests registration and password reset against the backend replacement. Both flows go through
 * send, which fills the phone, requests an SMS code and submits the form. The REGISTER and RESET
 * arrays map send's five positions to each screen's views. Successes are checked in the app's
 * preferences and by logging in directly with call. Refusals are checked by their toasts.
 */
package com.meldelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.RegisterActivity;
import com.meldelin.ui.activity.ResetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: register and reset the password with the SMS check code. */
public class CheckCodeTest extends AppTest {

    /** Fills the phone, gets its code by SMS, then sends the form with the code and password. */
    private static void send(Activity screen, int[] ids, String phone, String code, String password) {
        View root = screen.getWindow().getDecorView();
        type(root, ids[0], phone);
        // Clearing earlier toasts lets waitForToast match the toast from this get-code click
        // rather than one left over from a previous step.
        ShadowToast.reset();
        root.findViewById(ids[1]).performClick();
        waitForToast("验证码已发送");
        // A null code types the code the server last sent to this phone, so the code check passes.
        // A non-null code is typed unchanged, which lets a test provoke a refusal.
        type(root, ids[2], code != null ? code : server.lastSmsCode(phone));
        type(root, ids[3], password);
        ShadowToast.reset();
        root.findViewById(ids[4]).performClick();
    }

    /**
     * The order is fixed by send: [0] phone field, [1] get-code button, [2] code field, [3]
     * password field, [4] submit button.
     */
    private static final int[] REGISTER = {R.id.register_edit_phone, R.id.register_get_check,
            R.id.register_edit_check_code, R.id.register_edit_password, R.id.register_btn};
    private static final int[] RESET = {R.id.reset_edit_phone, R.id.reset_get_check,
            R.id.reset_edit_check_code, R.id.reset_edit_password, R.id.reset_btn};

    private static Intent open(int button) {
        // With firstUse set to 1, LoginActivity stays on screen instead of forwarding to the
        // welcome pages, so the button can be clicked. The returned Intent is for the screen that
        // the button opened.
        prefs().edit().putInt("firstUse", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(button).performClick();
        return waitForStart(login);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, open(R.id.login_register_btn));
        String phone = newPhone();
        send(register, REGISTER, phone, null, "secret1");
        waitForToast("注册成功");
        int uid = prefs().getInt("uid", 0);
        // The new uid must be above 3, past the accounts already on the replacement. It must also
        // equal the uid that a direct login with the same phone and password returns.
        assertTrue(uid > 3);
        assertEquals(uid, call("user/dologin", false, "account", phone, "password", "secret1")
                .getJSONObject("data").getIntValue("uid"));
    }

    @Test
    public void registerRefusesWrongCodeShortPasswordAndExistingAccount() {
        String phone = newPhone();
        // Each case opens a fresh RegisterActivity. The wrong code and the five-character password
        // are refused at once, so the latest toast is read directly. The existing account
        // 13800000003 needs a server round trip, hence waitForToast.
        send(start(RegisterActivity.class, null), REGISTER, phone, "000000x", "secret1");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        send(start(RegisterActivity.class, null), REGISTER, phone, null, "12345");
        assertEquals("请输入至少6个符号的密码", ShadowToast.getTextOfLatestToast());
        send(start(RegisterActivity.class, null), REGISTER, "13800000003", null, "secret1");
        waitForToast("账号已存在");
        // None of the three refusals may leave a uid stored.
        assertEquals(0, prefs().getInt("uid", 0));
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() throws Exception {
        String phone = newPhone();
        // The account is created directly on the replacement with the old password, so only the
        // reset itself goes through the UI.
        call("user/register", false, "account", phone, "password", "oldpass");
        ResetActivity reset = start(ResetActivity.class, open(R.id.login_help));
        send(reset, RESET, phone, null, "newpass");
        waitForToast("密码重置成功");
        assertTrue(reset.isFinishing());

        LoginActivity login = start(LoginActivity.class, null);
        type(login.getWindow().getDecorView(), R.id.login_edit_phone, phone);
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "newpass");
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals(HomePageActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // After the reset, logging in with the old password must fail with err 2006.
        assertEquals(2006, call("user/dologin", false, "account", phone, "password", "oldpass").getIntValue("err"));
    }

    @Test
    public void resetRefusesUnknownAccount() {
        ResetActivity reset = start(ResetActivity.class, null);
        send(reset, RESET, newPhone(), null, "newpass");
        waitForToast("账号不存在");
        // A refused reset keeps ResetActivity open, whereas the successful reset finishes it.
        assertTrue(!reset.isFinishing());
    }
}
