/*
 * Tests the first-run flow and phone login. This covers the launcher forwarding to
 * WelcomeActivity, the welcome pager whose third page carries its own login form, and
 * LoginActivity's checks on phone and password. The welcome screen writes firstUse as 1 when it
 * opens. Tests that need the plain login screen write that flag themselves. Each success is
 * checked by the Intent for HomePageActivity, the uid saved in preferences and, where useful, a
 * direct call that uses the saved token.
 */
package com.meldelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the welcome pages, and phone + password login. */
public class LoginTest extends AppTest {

    /**
     * Works on both the login activity's decor view and the welcome pager, because both hold views
     * with the same login ids.
     */
    private static void logIn(View page, String phone, String password) {
        type(page, R.id.login_edit_phone, phone);
        type(page, R.id.login_edit_password, password);
        page.findViewById(R.id.login_login_btn).performClick();
    }

    private static void assertHome(Intent next) {
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstUseShowsWelcomePagesWithCloseAndOwnLoginPage() {
        LoginActivity launcher = start(LoginActivity.class, null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        WelcomeActivity welcome = start(WelcomeActivity.class, next);
        // Just opening the welcome screen records firstUse as 1. That is why the next
        // LoginActivity start stays open instead of finishing.
        assertEquals(1, prefs().getInt("firstUse", 0));
        welcome.findViewById(R.id.welcome_item_close).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertFalse(start(LoginActivity.class, null).isFinishing());

        // The same welcome Intent is started again to reach page index 2, the third of three,
        // which holds the login form.
        welcome = start(WelcomeActivity.class, next);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Idling the main looper lets the page change finish before the form on that page is used.
        shadowOf(Looper.getMainLooper()).idle();
        logIn(pager, "13800000001", "123456");
        assertHome(waitForStart(welcome));
        assertEquals(1, prefs().getInt("uid", 0));
    }

    @Test
    public void phoneAndPasswordLogInToHomeAndAgainAtNextStart() throws Exception {
        prefs().edit().putInt("firstUse", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        logIn(login.getWindow().getDecorView(), "13800000002", "123456");
        Intent home = waitForStart(login);
        assertHome(home);
        assertEquals(2, prefs().getInt("uid", 0));
        assertEquals("13800000002", prefs().getString("account", ""));
        // The token is kept so the test can show that the automatic login at the next start
        // obtains a different one.
        String token = prefs().getString("token", "");
        assertEquals(0, call("user/index", true, "uid", 2).getIntValue("err"));
        start(HomePageActivity.class, home);

        // A new LoginActivity with a saved account fills in the phone and moves on to
        // HomePageActivity without any click, replacing the token.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("13800000002", text(again.getWindow().getDecorView(), R.id.login_edit_phone));
        assertHome(waitForStart(again));
        assertFalse(token.equals(prefs().getString("token", "")));
        assertEquals(0, call("user/index", true, "uid", 2).getIntValue("err"));
    }

    @Test
    public void loginRefusesBadPhoneEmptyPasswordUnknownAccountAndWrongPassword() {
        prefs().edit().putInt("firstUse", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        View root = login.getWindow().getDecorView();
        // 1380000000 has ten digits, one short of a phone number, so it is refused locally. A
        // password of two spaces counts as empty and is refused too.
        logIn(root, "1380000000", "123456");
        assertEquals("请输入有效手机号", ShadowToast.getTextOfLatestToast());
        logIn(root, "13800000001", "  ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An unknown phone and a wrong password are refused only after a server answer, so their
        // outcomes are awaited. The wrong password produces a dialog rather than a toast.
        logIn(root, newPhone(), "123456");
        waitForToast("账号不存在");
        logIn(root, "13800000001", "1234567");
        waitUntil("the wrong password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("密码错误，如已绑定手机，请修改密码后登录",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // None of the four attempts may start another screen or store a uid.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, prefs().getInt("uid", 0));
    }
}
