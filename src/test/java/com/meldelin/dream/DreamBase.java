package com.meldelin.dream;

import static org.junit.Assert.assertEquals;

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
import com.meldelin.util.StringUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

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

    /** POSTs kv signed with the token, plus one field put after the sign, as the biz classes put images. */
    static JSONObject post(String path, String unsignedKey, String unsignedValue, Object... kv) throws Exception {
        Map<String, String> p = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], String.valueOf(kv[i + 1]));
        p.put("sign", StringUtils.getSign(app(), p, true));
        p.put(unsignedKey, unsignedValue);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in a new user who publishes a dream (减脂, budget 2000, 120斤, 170cm, two photos); returns its id. */
    static int newDream(String target) throws Exception {
        int uid = signIn(newPhone(), "123456");
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            String data = "data:image/png;base64," + Base64.getEncoder().encodeToString(image(i == 0 ? "dream_li_1.png" : "photo_zhao_1.png"));
            names[i] = post("dream/uploaded", "fileData", data, "uid", uid).getJSONObject("data").getString("file_name");
        }
        assertEquals(0, post("dream/add", "images", JSON.toJSONString(names), "uid", uid, "target", target, "tType", 1, "budget", 2000,
                "coachReq", "无", "teachSite", "朝阳区", "otherReq", "无", "weight", 120, "height", 170).getIntValue("err"));
        return myDream().getIntValue("id");
    }

    static int uid() {
        return prefs().getInt("uid", 0);
    }

    /** The signed-in user's dream in progress as dream/dreaminfo has it (null without one). */
    static JSONObject myDream() throws Exception {
        return JSON.parseObject(call("dream/dreaminfo", true, "uid", uid(), "uType", 1, "aType", 1).getJSONObject("data").getString("dreamInfo"));
    }

    /** A coach places a bid on the dream (the coach app's part). */
    static int bid(int coachId, int did, String expPrice) throws Exception {
        return call("coach/bid", false, "coachId", coachId, "did", did, "expPrice", expPrice).getJSONObject("data").getIntValue("id");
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
