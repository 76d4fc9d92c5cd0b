/*
 * Tests WeChat login by setting the static WXAPIFactory.account and authErrCode fields, which
 * decide the result that WXEntryActivity receives after the WeChat button is pressed. Because
 * those fields are static they outlive a test, so resetWeChat restores them after every test. A
 * successful auth must create an account on the replacement whose name and openid match the values
 * the app stored in preferences.
 */
package com.meldelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.WelcomeActivity;
import com.meldelin.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;

/** Job 5: WeChat login through the WeChat stand-in, and a cancelled auth. */
public class WeChatLoginTest extends AppTest {

    @After
    public void resetWeChat() {
        // Restores the values every test starts from: the account wxuser and a successful auth.
        WXAPIFactory.account = "wxuser";
        WXAPIFactory.authErrCode = BaseResp.ErrCode.ERR_OK;
    }

    /** Taps the WeChat button and lets the stand-in's answer reach WXEntryActivity. */
    private static Intent auth(Activity screen, View button) {
        button.performClick();
        Intent entry = waitForStart(screen);
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        // The entry Intent is returned so that a test can start WXEntryActivity again with the
        // same, already delivered result.
        start(WXEntryActivity.class, entry);
        return entry;
    }

    @Test
    public void weChatLoginOpensHomeAndLogsInAgainAtNextStart() throws Exception {
        // A fresh account name on each run makes this a new WeChat user every time.
        WXAPIFactory.account = "wx" + newPhone();
        prefs().edit().putInt("firstUse", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        Intent entry = auth(login, login.findViewById(R.id.login_login_wechat));
        Intent home = waitForStart(login);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(WXAPIFactory.account, prefs().getString("nickname", ""));
        int uid = prefs().getInt("uid", 0);
        JSONObject info = call("user/getinfo", true, "uid", uid, "uType", 1);
        assertEquals(WXAPIFactory.account, info.getJSONObject("data").getString("name"));
        assertEquals(prefs().getString("openid", ""), info.getJSONObject("data").getString("openid"));
        start(HomePageActivity.class, home);

        // Replaying the same entry Intent a second time must end in a failure toast, not a second
        // login.
        start(WXEntryActivity.class, entry);
        waitForToast("获取信息失败");

        String token = prefs().getString("token", "");
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals(HomePageActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        // The restart must log in again without WeChat, get a new token, and the replacement must
        // accept that token.
        assertFalse(token.equals(prefs().getString("token", "")));
        assertEquals(0, call("user/getinfo", true, "uid", uid, "uType", 1).getIntValue("err"));
    }

    @Test
    public void cancelledAuthComesBackToWelcomeLoginPage() {
        // A cancelled auth, started from the login page inside the welcome pager, must leave the
        // WeChat button enabled, start no screen and store no uid.
        WXAPIFactory.authErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        pager.setCurrentItem(2);
        View button = pager.findViewById(R.id.login_login_wechat);
        auth(welcome, button);
        waitForToast("登录失败");
        assertTrue(button.isEnabled());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(0, prefs().getInt("uid", 0));
    }
}
