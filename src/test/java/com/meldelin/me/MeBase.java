/*
 * Gives the Me tests a home page held under a controller in home, so tests can pause and resume it
 * and read its views through t. openHome must run first, because openMe, backHome and t all use
 * home.
 */
package com.meldelin.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the home page of a signed-in user, and its Me tab once its profile has loaded. */
abstract class MeBase extends AppTest {
    protected ActivityController<HomePageActivity> home;

    protected HomePageActivity openHome(String phone) throws Exception {
        signIn(phone, "123456");
        // setup() takes the activity through create, start and resume; the home tab then counts as
        // loaded once the "status" preference exists and me_progress is gone.
        home = Robolectric.buildActivity(HomePageActivity.class, new Intent(app(), HomePageActivity.class)).setup();
        View progress = home.get().findViewById(R.id.me_progress);
        waitUntil("the home tab", () -> prefs().contains("status") && progress.getVisibility() == View.GONE);
        return home.get();
    }

    protected HomePageActivity openMe(String phone) throws Exception {
        HomePageActivity a = openHome(phone);
        click(a, R.id.main_bottom_options_me);
        // The Me tab counts as loaded once its progress view is gone and the name has text.
        waitUntil("the Me tab", () -> a.findViewById(R.id.me_progress).getVisibility() == View.GONE && !t(R.id.me_name).isEmpty());
        return a;
    }

    /** Back on the home page from a screen it started: the Me tab reloads. */
    protected void backHome(String what, int id, String expected) {
        home.pause().resume();
        waitUntil(what, () -> expected.equals(t(id)));
    }

    protected String t(int id) {
        return text(home.get().getWindow().getDecorView(), id);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Keeps the first three and the last four digits of an eleven-digit number: 13800000002
     * becomes 138****0002.
     */
    protected static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
