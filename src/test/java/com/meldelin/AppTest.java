package com.meldelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldelin.util.StringUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** Runs the app under Robolectric against the backend replacement, started in-process per class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("meldelin.server", server.baseUrl());
    }

    /** Points the app at a port where nothing listens, as if the network were down, until the test ends. */
    protected static void offline() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("meldelin.server", "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    @After
    public void online() {
        System.setProperty("meldelin.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("meldelin.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /**
     * Posts a form to the replacement, signed as StringUtils.getSign signs it with the stored token;
     * images and file data are put after the sign, as the app puts them.
     */
    protected static JSONObject call(String path, boolean withToken, Object... keyValues) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        Map<String, String> signed = new TreeMap<>(params);
        signed.keySet().removeAll(Arrays.asList("images", "imageData", "fileData"));
        if (!path.startsWith("coach/bid") && !path.startsWith("pay/")) params.put("sign", StringUtils.getSign(app(), signed, withToken));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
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

    /** Registers an account on the replacement and stores its login as LoginActivity does. */
    protected static int signIn(String phone, String password) throws Exception {
        call("user/getCaptcha", false, "phone", phone, "type", 1);
        JSONObject reply = call("user/register", false, "account", phone, "password", password);
        if (reply.getIntValue("err") == 2004) reply = call("user/dologin", false, "account", phone, "password", password);
        JSONObject data = reply.getJSONObject("data");
        prefs().edit().putInt("firstUse", 1).putString("account", phone).putString("pass", password)
                .putInt("uid", data.getIntValue("uid")).putString("token", data.getString("token"))
                .putInt("uType", 1).putInt("aType", 1).commit();
        return data.getIntValue("uid");
    }

    /** Publishes a dream (type 1, 120斤, 170cm) with the uploaded photos for the signed-in user; returns its id. */
    protected static int newDream(int uid, String target, int budget, String... fileData) throws Exception {
        String[] names = new String[fileData.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = call("dream/uploaded", true, "uid", uid, "fileData", fileData[i]).getJSONObject("data").getString("file_name");
        }
        JSONObject added = call("dream/add", true, "uid", uid, "target", target, "tType", 1, "budget", budget, "coachReq", "无",
                "teachSite", "朝阳区", "otherReq", "无", "weight", 120, "height", 170, "images", JSON.toJSONString(names));
        if (added.getIntValue("err") != 0) fail("dream/add: " + added);
        return dreamInfo(uid).getIntValue("id");
    }

    /** The user's dream in progress as the home tab gets it (empty without one), with the reply's status. */
    protected static JSONObject dreamInfo(int uid) throws Exception {
        JSONObject data = call("dream/dreaminfo", true, "uid", uid, "uType", 1, "aType", 1).getJSONObject("data");
        JSONObject info = data.containsKey("dreamInfo") ? JSON.parseObject(data.getString("dreamInfo")) : new JSONObject();
        info.put("status", data.getIntValue("status"));
        return info;
    }

    /** A coach's bid on the dream (the coach app's part); returns the bid's id. */
    protected static int bid(int did, int coachId, String expPrice, Object... more) throws Exception {
        Object[] kv = Arrays.copyOf(new Object[]{"did", did, "coachId", coachId, "expPrice", expPrice}, 6 + more.length);
        System.arraycopy(more, 0, kv, 6, more.length);
        return call("coach/bid", false, kv).getJSONObject("data").getIntValue("id");
    }

    /** Accepts the bid as a paid WeChat order would: bid/accept, then the pay service's notice. */
    protected static void acceptPaid(int uid, int did, int bid) throws Exception {
        JSONObject reply = call("bid/accept", true, "uid", uid, "bid", bid, "did", did);
        if (reply.getIntValue("err") != 2016) fail("bid/accept: " + reply);
        call("pay/notify", false, "prepayid", reply.getJSONObject("data").getString("prepayid"));
    }
}
