package com.meldelin.bid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldelin.AppTest;
import com.meldelin.R;
import com.meldelin.ui.activity.ProjectDetailActivity;
import com.meldelin.util.StringUtils;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** Setup for the bid and coach tests: dreams, bids and accepted bids made on the replacement. */
abstract class BidTestBase extends AppTest {

    /** A signed POST whose last field is put after the sign, as the app puts images and file data. */
    static JSONObject postWith(String path, String lastKey, String lastValue, Object... keyValues) throws Exception {
        Map<String, String> p = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        p.put("sign", StringUtils.getSign(app(), p, true));
        p.put(lastKey, lastValue);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Publishes a dream with one uploaded photo for the signed-in user; returns its id. */
    static int newDream(int uid) throws Exception {
        String photo = postWith("dream/uploaded", "fileData", "data:image/jpeg;base64,/9j/4AAQSkZJRg==", "uid", uid)
                .getJSONObject("data").getString("file_name");
        JSONObject added = postWith("dream/add", "images", "[\"" + photo + "\"]", "uid", uid, "target", "减脂十斤",
                "tType", 1, "budget", 3000, "coachReq", "无", "teachSite", "朝阳区", "otherReq", "无", "weight", 70, "height", 170);
        assertEquals(0, added.getIntValue("err"));
        return dreamInfo(uid).getIntValue("id");
    }

    /** The user's dream as the home tab gets it (with its listed bids in aBidInfo). */
    static JSONObject dreamInfo(int uid) throws Exception {
        JSONObject data = call("dream/dreaminfo", true, "uid", uid, "uType", 1, "aType", 1).getJSONObject("data");
        JSONObject info = data.containsKey("dreamInfo") ? JSON.parseObject(data.getString("dreamInfo")) : new JSONObject();
        info.put("status", data.getIntValue("status"));
        return info;
    }

    /** A coach's bid on the dream (the coach app's part); returns the bid's id. */
    static int bid(int did, int coachId, String expPrice, Object... more) throws Exception {
        Object[] kv = new Object[more.length + 6];
        System.arraycopy(new Object[]{"did", did, "coachId", coachId, "expPrice", expPrice}, 0, kv, 0, 6);
        System.arraycopy(more, 0, kv, 6, more.length);
        return call("coach/bid", false, kv).getJSONObject("data").getIntValue("id");
    }

    /** Accepts the bid as a paid WeChat order would: bid/accept, then the pay service's notice. */
    static void acceptPaid(int uid, int did, int bid) throws Exception {
        JSONObject reply = call("bid/accept", true, "uid", uid, "bid", bid, "did", did);
        assertEquals(2016, reply.getIntValue("err"));
        call("pay/notify", false, "prepayid", reply.getJSONObject("data").getString("prepayid"));
    }

    static ProjectDetailActivity openDetail(int did, int bid) {
        Intent intent = new Intent(app(), ProjectDetailActivity.class).putExtra("bidId", bid).putExtra("dreamId", did);
        ProjectDetailActivity detail = start(ProjectDetailActivity.class, intent);
        waitUntil("the bid", () -> detail.findViewById(R.id.project_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Waits until the image view shows a downloaded picture instead of the img_head placeholder. */
    static void waitForPicture(ImageView view) {
        int placeholder = app().getDrawable(R.drawable.img_head).getIntrinsicWidth();
        waitUntil("a picture", () -> view.getDrawable().getIntrinsicWidth() != placeholder);
    }

    /** The texts of the views, each followed by '|'. */
    static String texts(View root, int... ids) {
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(root, id)).append('|');
        return shown.toString();
    }

    static String status(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.project_detail_status);
    }

    /** Waits for an alert with the message, then presses its positive button. */
    static void confirm(String message) {
        waitUntil("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
