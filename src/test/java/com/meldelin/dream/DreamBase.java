package com.meldelin.dream;


import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.HomePageActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Helpers of the dream tests: dreams and bids made on the replacement as the app and the coaches make them. */
abstract class DreamBase extends AppTest {

    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static byte[] image(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/server/images/" + name).toPath());
    }

    /** Copies a seed image to the device, as a photo there, and returns its path. */
    static String photo(String name) throws Exception {
        File f = new File(app().getExternalFilesDir(null), name);
        Files.write(f.toPath(), image(name));
        return f.getPath();
    }

    /** Signs in a new user who publishes a dream (减脂, budget 2000, 120斤, 170cm, two photos); returns its id. */
    static int newDream(String target) throws Exception {
        return newDream(signIn(newPhone(), "123456"), target, 2000, png("dream_li_1.png"), png("photo_zhao_1.png"));
    }

    static String png(String name) throws Exception {
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(image(name));
    }

    static int uid() {
        return prefs().getInt("uid", 0);
    }

    /** The signed-in user's dream in progress as dream/dreaminfo has it (null without one). */
    static JSONObject myDream() throws Exception {
        return JSON.parseObject(call("dream/dreaminfo", true, "uid", uid(), "uType", 1, "aType", 1).getJSONObject("data").getString("dreamInfo"));
    }

    /** Starts the home page and waits for the home tab's first load. */
    static HomePageActivity home() {
        HomePageActivity home = start(HomePageActivity.class, new Intent(app(), HomePageActivity.class));
        waitUntil("home tab loaded", () -> home.findViewById(R.id.my_scroll_view).getVisibility() == View.VISIBLE);
        return home;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        return adapter(list).getView(i, null, list);
    }

    /** Width of the image an ImageView shows (0 without a bitmap). */
    static int width(View image) {
        Object d = ((ImageView) image).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }
}
