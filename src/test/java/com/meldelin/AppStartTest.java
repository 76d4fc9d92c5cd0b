/*
 * Robolectric tests of app start-up. On first launch LoginActivity routes to WelcomeActivity,
 * which records firstUse as 1 in sp_user, so a second LoginActivity stays open. Creating
 * MeldelinApplication builds the Volley queue and initialises push, map and WeChat.
 */
package com.meldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.meldelin.application.MeldelinApplication;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstUseOpensWelcomeThenLoginStays() {
        // The start-up checks only mean something when Robolectric runs the app's own Application
        // class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MeldelinApplication);
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // On first use LoginActivity finishes itself after starting the welcome screen.
        assertTrue(first.get().isFinishing());

        // The firstUse flag is written by starting WelcomeActivity with the intent it was sent.
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        Context app = RuntimeEnvironment.getApplication();
        // Reads the preference file directly, so the check does not depend on SPUtils' current
        // file name.
        assertEquals(1, app.getSharedPreferences("sp_user", Context.MODE_PRIVATE).getInt("firstUse", 0));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(again.isFinishing());
    }

    @Test
    public void appStartBuildsQueueAndSetsUpPushMapAndWeChat() throws Exception {
        assertNotNull(MeldelinApplication.getVolleyQueue());
        assertTrue(JPushInterface.isInitialized());
        assertTrue(JPushInterface.isDebugMode());
        assertTrue(SDKInitializer.isInitialized());
        // iwxapi is private, so it is read by reflection; renaming it makes this test fail with
        // NoSuchFieldException.
        java.lang.reflect.Field wx = MeldelinApplication.class.getDeclaredField("iwxapi");
        wx.setAccessible(true);
        assertNotNull(wx.get(RuntimeEnvironment.getApplication()));
    }
}
