// Stands in for the app's backend (the .example hosts the app calls, and WeChat's sign-in API),
// which can't be had here: a small HTTP server holding its state in memory, seeded from
// stubs/server/seed.json, answering the paths the app's biz classes call as they send them.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final String SALT = "SIGN_SALT_PLACEHOLDER";
    static final String CHECK_CODE_SALT = "CHECK_CODE_SALT_PLACEHOLDER";
    static final long TOKEN_SECONDS = 30L * 24 * 3600;
    /** Paths whose caller signs without the token. */
    static final Set<String> PLAIN = set("user/dologin", "user/register", "user/resetpasswd", "user/getCaptcha",
            "user/thirdPartyLogin", "dream/dreams", "coach/reviews", "feedback/add");
    /** Paths whose caller signs with the token of the request's uid. */
    static final Set<String> TOKEN = set("user/comments", "coach/detail", "user/edit", "dream/detail", "bid/detail",
            "bid/accept", "bid/ignore", "dream/changecoach", "dream/refundpay", "dream/complete", "user/attendclass",
            "user/getinfo", "user/index", "dream/edit", "dream/add", "dream/dreaminfo", "user/bindingPhone",
            "user/handleimage", "dream/uploaded");
    /** Paths without a sign: the type list, and the coach app's and the pay service's parts. */
    static final Set<String> OPEN = set("dream/gettypes", "coach/bid", "pay/notify");
    /** Fields the callers put after computing the sign. */
    static final Set<String> UNSIGNED = set("sign", "images", "imageData", "fileData");

    final SecureRandom random = new SecureRandom();
    final File dir;
    final JSONObject seed;
    final List<String> types = new ArrayList<>();
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<Integer, JSONObject> coaches = new LinkedHashMap<>();
    final Map<Integer, JSONObject> dreams = new LinkedHashMap<>();
    final Map<Integer, JSONObject> bids = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new HashMap<>();
    final Map<Integer, Map<String, Long>> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final Set<String> usedWxCodes = new HashSet<>();
    final Map<String, String> wxTokens = new HashMap<>();
    final Dreams dreamPaths = new Dreams(this);
    int nextUid, nextDream, nextBid, nextUpload = 1;

    private HttpServer http;
    private ExecutorService executor;

    static class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code) {
            this(code, null);
        }

        Fail(int code, Object data) {
            super(null, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /** One request's form fields (query and body), and the signed-in user on token paths. */
    static class Req {
        final Map<String, String> p;
        JSONObject user;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String key) {
            String v = p.get(key);
            if (v == null) throw new Fail(3001);
            return v;
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(3001);
            }
        }

        float f(String key) {
            try {
                return Float.parseFloat(s(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail(3001);
            }
        }

        int uid() {
            return user.getIntValue("uid");
        }
    }

    BackendServer(File dir) throws IOException {
        this.dir = dir;
        seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (Object t : seed.getJSONArray("types")) types.add((String) t);
        for (Object o : seed.getJSONArray("users")) put(users, (JSONObject) o, "uid");
        for (Object o : seed.getJSONArray("coaches")) {
            JSONObject c = put(coaches, (JSONObject) o, "id");
            int grade = 0;
            for (Object r : c.getJSONArray("reviews")) grade += ((JSONObject) r).getIntValue("grade");
            c.put("cTotalGrade", grade);
            c.put("cTotalNum", c.getJSONArray("reviews").size());
        }
        for (Object o : seed.getJSONArray("dreams")) put(dreams, (JSONObject) o, "id").put("cash", 0f);
        for (Object o : seed.getJSONArray("bids")) {
            JSONObject b = put(bids, (JSONObject) o, "id");
            b.put("state", "wait");
            b.put("goClass", 0);
            b.put("gotime", 0);
            b.put("expStatus", 0);
        }
        nextUid = users.size() + 1;
        nextDream = dreams.size() + 1;
        nextBid = bids.size() + 1;
    }

    private static JSONObject put(Map<Integer, JSONObject> map, JSONObject o, String idKey) {
        map.put(o.getIntValue(idKey), o);
        return o;
    }

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    // ---- test API ----

    /** Starts on the port (0 = a free one), seeded from stubs/server/seed.json under the working dir. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(new File("stubs/server"));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The code the last SMS to this phone carried, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Ends every token issued to the user, as if they had run out. */
    public synchronized void expireTokens(int uid) {
        Map<String, Long> t = tokens.get(uid);
        if (t != null) t.replaceAll((k, v) -> 0L);
    }

    /** The feedback messages received, oldest first. */
    public synchronized List<String> feedbackMessages() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("Backend replacement at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.contains("/images/")) {
                image(ex, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            if (path.contains("/pages/")) {
                page(ex, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            String[] seg = path.split("/");
            String key = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
            String out;
            synchronized (this) {
                out = route(key, p);
            }
            if (out == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = uploads.get(name);
        }
        File f = new File(new File(dir, "images"), name);
        if (data == null && !name.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
        if (data == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private void page(HttpExchange ex, String id) throws IOException {
        for (Object o : seed.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (ad.getString("id").equals(id)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + ad.getString("title") + "</title></head><body><h1>"
                        + ad.getString("title") + "</h1><p>" + ad.getString("text") + "</p></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    /** The reply JSON for a path (its last two segments), or null for an unknown path. */
    String route(String key, Map<String, String> p) {
        if (key.equals("oauth2/access_token")) return wxAccessToken(p);
        if (key.equals("sns/userinfo")) return wxUserInfo(p);
        if (!PLAIN.contains(key) && !TOKEN.contains(key) && !OPEN.contains(key)) return null;
        JSONObject reply = new JSONObject(true);
        try {
            Req r = new Req(p);
            if (!OPEN.contains(key)) r.user = checkSign(key, p);
            Object data = call(key, r);
            reply.put("err", 0);
            if (data != null) reply.put("data", data);
        } catch (Fail f) {
            reply.put("err", f.code);
            if (f.data != null) reply.put("data", f.data);
        }
        return reply.toJSONString();
    }

    /** Checks sign as StringUtils.getSign makes it; on a token path returns the uid's user. */
    private JSONObject checkSign(String key, Map<String, String> p) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (UNSIGNED.contains(e.getKey())) continue;
            if (joined.length() > 0) joined.append('&');
            joined.append(e.getKey()).append('=').append(e.getValue());
        }
        String sign = p.get("sign");
        if (PLAIN.contains(key)) {
            if (!md5(joined + SALT).equals(sign)) throw new Fail(2002);
            return null;
        }
        JSONObject user = null;
        try {
            user = users.get(Integer.parseInt(p.get("uid")));
        } catch (NumberFormatException e) {
            // no such user
        }
        Map<String, Long> live = user == null ? null : tokens.get(user.getIntValue("uid"));
        if (live == null) throw new Fail(2001);
        boolean anyLive = false;
        for (Map.Entry<String, Long> t : live.entrySet()) {
            boolean alive = t.getValue() > now();
            anyLive |= alive;
            if (md5(joined + "&token=" + t.getKey() + SALT).equals(sign)) {
                if (alive) return user;
                throw new Fail(2001);
            }
        }
        throw new Fail(anyLive ? 2002 : 2001);
    }

    private Object call(String key, Req r) {
        switch (key) {
            case "user/getCaptcha": return captcha(r);
            case "user/register": return register(r);
            case "user/dologin": return login(r);
            case "user/resetpasswd": return reset(r);
            case "user/thirdPartyLogin": return thirdPartyLogin(r);
            case "user/getinfo": return userJson(r.user, null);
            case "user/index": return myIndex(r.user);
            case "user/edit": return editUser(r);
            case "user/handleimage": {
                String name = upload(r.p.get("imageData"));
                r.user.put("headImage", name);
                return imageResult(name);
            }
            case "dream/uploaded": return imageResult(upload(r.p.get("fileData")));
            case "user/bindingPhone": return bindPhone(r);
            case "feedback/add": {
                if (r.s("message").trim().isEmpty()) throw new Fail(3001);
                feedback.add(r.s("message"));
                System.out.println("Feedback (type " + r.p.get("type") + "): " + r.s("message"));
                return null;
            }
            default: return dreamPaths.call(key, r);
        }
    }

    // ---- accounts ----

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) if (phone.equals(u.getString("phone"))) return u;
        return null;
    }

    private Object captcha(Req r) {
        String phone = r.s("phone");
        int type = r.i("type");
        if (!phone.matches("\\d{11}")) throw new Fail(3001);
        JSONObject owner = userByPhone(phone);
        if (type == 2 && owner != null) throw new Fail(2007);
        if (type != 1 && type != 2 && type != 5) throw new Fail(3001);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        JSONObject data = new JSONObject();
        data.put("codeSign", md5(phone + code + CHECK_CODE_SALT));
        return data;
    }

    private Object register(Req r) {
        String phone = r.s("account");
        String password = r.s("password");
        if (!phone.matches("\\d{11}") || password.isEmpty()) throw new Fail(3001);
        if (userByPhone(phone) != null) throw new Fail(2004);
        JSONObject u = newUser();
        u.put("phone", phone);
        u.put("password", password);
        u.put("name", "用户" + phone.substring(7));
        return accountResult(u);
    }

    private Object login(Req r) {
        JSONObject u = userByPhone(r.s("account"));
        if (u == null) throw new Fail(2003);
        if (!r.s("password").equals(u.getString("password"))) throw new Fail(2006);
        return accountResult(u);
    }

    private Object reset(Req r) {
        JSONObject u = userByPhone(r.s("account"));
        if (u == null) throw new Fail(2003);
        if (r.s("password").isEmpty()) throw new Fail(3001);
        u.put("password", r.s("password"));
        return accountResult(u);
    }

    private Object thirdPartyLogin(Req r) {
        String openid = r.s("openid");
        if (openid.isEmpty()) throw new Fail(3001);
        JSONObject u = null;
        for (JSONObject x : users.values()) if (openid.equals(x.getString("openid"))) u = x;
        if (u == null) {
            u = newUser();
            u.put("openid", openid);
            u.put("name", r.s("nickname"));
            if (!r.s("headimgurl").isEmpty()) u.put("headImage", r.s("headimgurl"));
        }
        u.put("sex", r.p.get("sex"));
        u.put("uType", r.i("uType"));
        u.put("aType", r.i("aType"));
        return userJson(u, issueToken(u));
    }

    private JSONObject newUser() {
        JSONObject u = new JSONObject();
        u.put("uid", nextUid++);
        u.put("headImage", "head_default.png");
        u.put("cash", 0f);
        for (String k : new String[]{"weight", "height", "bfp", "waistline", "bust", "hip"}) u.put(k, 0f);
        users.put(u.getIntValue("uid"), u);
        return u;
    }

    private long issueToken(JSONObject u) {
        String token = hex(16);
        long expires = now() + TOKEN_SECONDS;
        tokens.computeIfAbsent(u.getIntValue("uid"), k -> new HashMap<>()).put(token, expires);
        u.put("token", token);
        return expires;
    }

    private JSONObject accountResult(JSONObject u) {
        long expires = issueToken(u);
        JSONObject a = new JSONObject(true);
        a.put("uid", u.getIntValue("uid"));
        a.put("token", u.getString("token"));
        a.put("expires", expires);
        a.put("name", u.getString("name"));
        a.put("headImage", img(u.getString("headImage")));
        return a;
    }

    private JSONObject userJson(JSONObject u, Long expires) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u.getIntValue("uid"));
        if (expires != null) {
            o.put("token", u.getString("token"));
            o.put("expires", expires);
        }
        o.put("openid", u.getString("openid"));
        o.put("nickname", u.getString("name"));
        o.put("name", u.getString("name"));
        o.put("sex", u.getString("sex"));
        o.put("headimgurl", img(u.getString("headImage")));
        o.put("headImage", img(u.getString("headImage")));
        o.put("phone", u.getString("phone"));
        o.put("cash", u.getFloatValue("cash"));
        for (String k : new String[]{"weight", "height", "bfp", "waistline", "bust", "hip"}) o.put(k, u.getFloatValue(k));
        o.put("uType", u.getIntValue("uType") == 0 ? 1 : u.getIntValue("uType"));
        o.put("aType", u.getIntValue("aType") == 0 ? 1 : u.getIntValue("aType"));
        return o;
    }

    private Object myIndex(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("name", u.getString("name"));
        o.put("headImage", img(u.getString("headImage")));
        JSONObject d = dreamPaths.currentDream(u.getIntValue("uid"));
        int status = d == null ? -1 : d.getIntValue("status");
        o.put("dreamTitle", status == 1 || status == 3 ? d.getString("target") : "");
        o.put("cash", u.getFloatValue("cash"));
        for (String k : new String[]{"weight", "height", "bfp", "waistline", "bust", "hip"}) o.put(k, u.getFloatValue(k));
        o.put("phone", u.getString("phone") == null ? "" : u.getString("phone"));
        return o;
    }

    private Object editUser(Req r) {
        if (r.p.containsKey("name")) {
            String name = r.s("name").trim();
            if (name.isEmpty()) throw new Fail(3001);
            r.user.put("name", name);
            return null;
        }
        Map<String, Float> body = new LinkedHashMap<>();
        for (String k : new String[]{"weight", "height", "bfp", "waistline", "bust", "hip"}) {
            float v = r.f(k);
            if (v < 0) throw new Fail(3001);
            body.put(k, v);
        }
        r.user.putAll(body);
        return null;
    }

    private Object bindPhone(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("\\d{11}")) throw new Fail(3001);
        JSONObject owner = userByPhone(phone);
        if (owner != null && owner != r.user) throw new Fail(2007);
        r.user.put("phone", phone);
        return null;
    }

    // ---- images ----

    /** Stores a "data:image/...;base64," upload and returns its name. */
    private String upload(String data) {
        if (data == null || data.indexOf("base64,") < 0) throw new Fail(2020);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.substring(data.indexOf("base64,") + 7));
        } catch (IllegalArgumentException e) {
            throw new Fail(1003);
        }
        if (bytes.length == 0) throw new Fail(2020);
        String name = "upload_" + (nextUpload++) + (data.startsWith("data:image/png") ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return name;
    }

    private JSONObject imageResult(String name) {
        JSONObject o = new JSONObject(true);
        o.put("file_name", name);
        o.put("url", img(name));
        return o;
    }

    /** The served URL of a stored image name (full URLs, e.g. WeChat's, are kept). */
    String img(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name;
        return baseUrl() + "/images/" + name;
    }

    JSONArray imgs(JSONArray names) {
        JSONArray out = new JSONArray();
        for (Object n : names) out.add(img((String) n));
        return out;
    }

    // ---- WeChat sign-in API ----

    static String openid(String account) {
        return "o" + md5(account).substring(0, 27);
    }

    /**
     * Only the code is checked here; the appid, secret and grant_type parameters, which WeChat's
     * real access_token endpoint requires and verifies, are ignored.
     */
    private String wxAccessToken(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        int colon = code.indexOf(':');
        if (colon <= 0 || !usedWxCodes.add(code)) return wxError();
        String token = hex(16);
        wxTokens.put(token, code.substring(0, colon));
        JSONObject o = new JSONObject(true);
        o.put("access_token", token);
        o.put("expires_in", 7200);
        o.put("refresh_token", hex(16));
        o.put("openid", openid(code.substring(0, colon)));
        o.put("scope", "snsapi_userinfo");
        return o.toJSONString();
    }

    private String wxUserInfo(Map<String, String> p) {
        String account = wxTokens.get(p.getOrDefault("access_token", ""));
        if (account == null || !openid(account).equals(p.get("openid"))) return wxError();
        JSONObject o = new JSONObject(true);
        o.put("openid", openid(account));
        o.put("nickname", account);
        // Sex, province, city and country are fixed values here, whereas WeChat returns the
        // signed-in account's own profile data.
        o.put("sex", 1);
        o.put("province", "Beijing");
        o.put("city", "Beijing");
        o.put("country", "CN");
        o.put("headimgurl", img("wx_avatar.png"));
        o.put("unionid", "u" + md5("union" + account).substring(0, 27));
        return o.toJSONString();
    }

    private static String wxError() {
        return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /** Upper-case hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
