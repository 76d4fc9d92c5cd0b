package com.meldelin.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void phoneAndPasswordLogInToHome() {
        prefs().edit().putInt("firstUse", 1).commit();
        LoginActivity login = start(LoginActivity.class, null);
        type(login.getWindow().getDecorView(), R.id.login_edit_phone, "13800000001");
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "123456");
        login.findViewById(R.id.login_login_btn).performClick();
        Intent home = waitForStart(login);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, prefs().getInt("uid", 0));
        start(HomePageActivity.class, home);
    }
}
