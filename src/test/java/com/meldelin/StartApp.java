/*
 * Drives the app from the login launcher through the welcome pages and a phone-and-password login
 * to the home screen, then renders that screen off-screen. Each activity is started from the
 * Intent that its predecessor launched, so the steps have to run in this order. The final screen
 * is measured and laid out at 1080 by 1920 pixels. Its visible texts are printed depth-first, and
 * the same layout is drawn into a bitmap that is written out as start-screen.png.
 */
package com.meldelin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README, "Start"), not a test: starts the backend replacement, then the app
 * from its launcher as a first-time user gets through it (welcome pages closed, login with a
 * seeded account, home tab), prints the texts of the screen reached and saves it as a PNG.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + server.baseUrl());
        // The launcher starts with no Intent and hands over to WelcomeActivity. From here on, each
        // screen is started from the Intent that waitForStart returns for the screen before it.
        LoginActivity launcher = start(LoginActivity.class, null);
        WelcomeActivity welcome = start(WelcomeActivity.class, waitForStart(launcher));
        welcome.findViewById(R.id.welcome_item_close).performClick();
        LoginActivity login = start(LoginActivity.class, waitForStart(welcome));
        type(login.getWindow().getDecorView(), R.id.login_edit_phone, "13800000002");
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "123456");
        login.findViewById(R.id.login_login_btn).performClick();
        HomePageActivity home = start(HomePageActivity.class, waitForStart(login));
        waitUntil("the home tab", () -> home.findViewById(R.id.my_scroll_view).getVisibility() == View.VISIBLE);
        // waitUntil serves as a plain delay here. The condition turns true only two seconds after
        // this point, which gives images time to load before the screen is drawn.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("the images", () -> System.currentTimeMillis() > end);

        View screen = home.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the bitmap's 1080 by 1920 size, so the laid-out
        // views and the drawn pixels cover the same area.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("Screen " + home.getClass().getSimpleName() + ":");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView text. A view that is not shown
     * returns early, so none of its children are visited either. Buttons and edit fields are
     * TextView subclasses, so their texts print too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
