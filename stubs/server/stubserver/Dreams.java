// Part of the backend replacement (see BackendServer): dreams, bids, coaches, lessons and pay.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

class Dreams {
    private final BackendServer s;

    Dreams(BackendServer s) {
        this.s = s;
    }

    Object call(String key, Req r) {
        switch (key) {
            case "dream/gettypes": return s.types;
            case "dream/dreaminfo": return firstPage(r);
            case "dream/dreams": return dreamList(r);
            case "dream/add": return saveDream(r, null);
            case "dream/edit": {
                JSONObject d = ownDream(r, r.i("did"));
                if (d.getIntValue("status") != 1 || !bidsOf(d, "").isEmpty()) throw new Fail(2014);
                return saveDream(r, d);
            }
            case "dream/detail": {
                JSONObject d = s.dreams.get(r.i("did"));
                if (d == null) throw new Fail(3001);
                d.put("cRead", d.getIntValue("cRead") + 1);
                return dreamJson(d);
            }
            case "dream/refundpay": {
                JSONObject d = ownDream(r, r.i("dreamId"));
                int status = d.getIntValue("status");
                if (status == 2 || status == 0) throw new Fail(2012);
                JSONObject b = accepted(d);
                if (b != null && b.getIntValue("expStatus") == 1) throw new Fail(2018);
                d.put("reason", r.i("reason"));
                close(r.user, d, 2);
                return null;
            }
            case "dream/complete": {
                JSONObject[] db = acceptedBid(r);
                if (db[1].getIntValue("expStatus") == 1) throw new Fail(2018);
                close(r.user, db[0], 0);
                return null;
            }
            case "dream/changecoach": {
                JSONObject[] db = acceptedBid(r);
                if (db[1].getIntValue("expStatus") == 1) throw new Fail(2018);
                db[1].put("state", "dropped");
                close(r.user, db[0], 1);
                return null;
            }
            case "bid/ignore": {
                JSONObject[] db = dreamBid(r);
                if (db[0].getIntValue("status") != 1 || !"wait".equals(db[1].getString("state"))) throw new Fail(3001);
                db[1].put("state", "ignored");
                return null;
            }
            case "bid/detail": return bidDetail(r);
            case "bid/accept": return accept(r);
            case "pay/notify": return payNotify(r);
            case "coach/bid": return placeBid(r);
            case "coach/detail": return coachDetail(coach(r.i("coachId")));
            case "coach/reviews": return reviews(r);
            case "user/attendclass": return attend(r);
            case "user/comments": return comment(r);
            default: throw new Fail(3001);
        }
    }

    // ---- lookups ----

    /** The user's latest dream, or null. */
    JSONObject currentDream(int uid) {
        JSONObject last = null;
        for (JSONObject d : s.dreams.values()) if (d.getIntValue("uid") == uid) last = d;
        return last;
    }

    private JSONObject ownDream(Req r, int did) {
        JSONObject d = s.dreams.get(did);
        if (d == null || d.getIntValue("uid") != r.uid()) throw new Fail(3001);
        return d;
    }

    private JSONObject coach(int id) {
        JSONObject c = s.coaches.get(id);
        if (c == null) throw new Fail(3001);
        return c;
    }

    /** The dream's bids in the given state ("" = all placed). */
    private List<JSONObject> bidsOf(JSONObject d, String state) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.bids.values()) {
            if (b.getIntValue("dreamId") == d.getIntValue("id") && (state.isEmpty() || state.equals(b.getString("state")))) {
                out.add(b);
            }
        }
        return out;
    }

    private JSONObject accepted(JSONObject d) {
        List<JSONObject> a = bidsOf(d, "accepted");
        return a.isEmpty() ? null : a.get(0);
    }

    /** The request's own dream (did) and its bid (bid). */
    private JSONObject[] dreamBid(Req r) {
        JSONObject d = ownDream(r, r.i("did"));
        JSONObject b = s.bids.get(r.i("bid"));
        if (b == null || b.getIntValue("dreamId") != d.getIntValue("id")) throw new Fail(3001);
        return new JSONObject[]{d, b};
    }

    private JSONObject[] acceptedBid(Req r) {
        JSONObject[] db = dreamBid(r);
        if (db[0].getIntValue("status") != 3 || !"accepted".equals(db[1].getString("state"))) throw new Fail(3001);
        return db;
    }

    /** Sets the dream's state and gives its unspent cash back to the user. */
    private void close(JSONObject user, JSONObject d, int status) {
        user.put("cash", user.getFloatValue("cash") + d.getFloatValue("cash"));
        d.put("cash", 0f);
        d.put("status", status);
    }

    private static float[] prices(JSONObject b) {
        String[] parts = b.getString("expPrice").split("#");
        float[] out = new float[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = Float.parseFloat(parts[i].trim());
        return out;
    }

    private static float cost(JSONObject b) {
        float sum = 0;
        for (float p : prices(b)) sum += p;
        return sum;
    }

    // ---- dreams ----

    private JSONObject dreamJson(JSONObject d) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "uid", "target", "budget", "cash", "coachReq", "teachSite", "otherReq",
                "weight", "height", "cRead", "status", "atime"}) {
            o.put(k, d.get(k));
        }
        o.put("tType", s.types.get(d.getIntValue("tType") - 1));
        o.put("cBid", bidsOf(d, "").size());
        o.put("nowImage", s.imgs(d.getJSONArray("images")));
        return o;
    }

    private Object firstPage(Req r) {
        JSONObject o = new JSONObject(true);
        JSONObject d = currentDream(r.uid());
        int status = d == null ? -1 : d.getIntValue("status");
        o.put("status", status);
        JSONObject count = new JSONObject(true);
        count.put("coachNum", s.coaches.size());
        count.put("bidNum", s.bids.size());
        o.put("count", count);
        if (status == 1 || status == 3) {
            JSONObject info = dreamJson(d);
            JSONArray list = new JSONArray();
            for (JSONObject b : bidsOf(d, status == 3 ? "accepted" : "wait")) list.add(bidInfo(b));
            info.put("aBidInfo", list);
            o.put("dreamInfo", info.toJSONString());
        }
        JSONArray ads = new JSONArray();
        for (Object a : s.seed.getJSONArray("ads")) {
            JSONObject ad = new JSONObject(true);
            ad.put("imgUrl", s.img(((JSONObject) a).getString("image")));
            ad.put("targetUrl", s.baseUrl() + "/pages/" + ((JSONObject) a).getString("id"));
            ads.add(ad);
        }
        o.put("ads", ads);
        return o;
    }

    private JSONObject bidInfo(JSONObject b) {
        JSONObject c = s.coaches.get(b.getIntValue("coachId"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "coachId", "goClass", "gotime", "expClass", "totalHour", "expPrice", "expStatus"}) {
            o.put(k, b.get(k));
        }
        for (String k : new String[]{"cTotalGrade", "cTotalNum", "name", "teachYears", "teachSite"}) o.put(k, c.get(k));
        o.put("headImage", s.img(c.getString("headImage")));
        return o;
    }

    private Object dreamList(Req r) {
        int page = r.i("page"), size = r.i("pageSize"), type = r.i("tType");
        if (page < 1 || size < 1) throw new Fail(3001);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject d : s.dreams.values()) if (type == 0 || d.getIntValue("tType") == type) all.add(0, d);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JSONObject d = all.get(i), owner = s.users.get(d.getIntValue("uid"));
            JSONObject o = dreamJson(d);
            o.put("name", owner.getString("name"));
            o.put("headImage", s.img(owner.getString("headImage")));
            out.add(o);
        }
        return out;
    }

    /** dream/add (d null) or dream/edit: the dream's fields and the uploaded image names. */
    private Object saveDream(Req r, JSONObject d) {
        if (d == null) {
            JSONObject cur = currentDream(r.uid());
            if (cur != null && (cur.getIntValue("status") == 1 || cur.getIntValue("status") == 3)) throw new Fail(2019);
        }
        JSONArray images;
        try {
            images = JSON.parseArray(r.s("images"));
        } catch (RuntimeException e) {
            throw new Fail(3001);
        }
        if (images == null || images.isEmpty()) throw new Fail(2020);
        for (Object n : images) if (!s.uploads.containsKey(n)) throw new Fail(2020);
        int type = r.i("tType");
        if (type < 1 || type > s.types.size() || r.s("target").trim().isEmpty()) throw new Fail(3001);
        JSONObject n = new JSONObject();
        n.put("target", r.s("target"));
        n.put("tType", type);
        n.put("budget", r.f("budget"));
        n.put("coachReq", r.s("coachReq"));
        n.put("teachSite", r.s("teachSite"));
        n.put("otherReq", r.s("otherReq"));
        n.put("weight", r.f("weight"));
        n.put("height", r.f("height"));
        n.put("images", images);
        if (d == null) {
            d = new JSONObject();
            d.put("id", s.nextDream++);
            d.put("uid", r.uid());
            d.put("status", 1);
            d.put("cRead", 0);
            d.put("cash", 0f);
            d.put("atime", BackendServer.now());
            s.dreams.put(d.getIntValue("id"), d);
        }
        d.putAll(n);
        return null;
    }

    // ---- bids ----

    private Object placeBid(Req r) {
        JSONObject c = coach(r.i("coachId"));
        JSONObject d = s.dreams.get(r.i("did"));
        if (d == null || d.getIntValue("status") != 1) throw new Fail(3001);
        for (JSONObject b : bidsOf(d, "wait")) if (b.getIntValue("coachId") == c.getIntValue("id")) throw new Fail(3001);
        JSONObject b = new JSONObject();
        b.put("expPrice", r.s("expPrice"));
        try {
            prices(b);
        } catch (NumberFormatException e) {
            throw new Fail(3001);
        }
        b.put("id", s.nextBid++);
        b.put("coachId", c.getIntValue("id"));
        b.put("dreamId", d.getIntValue("id"));
        b.put("expClass", r.p.containsKey("expClass") ? r.i("expClass") : prices(b).length);
        b.put("totalHour", r.p.containsKey("totalHour") ? r.i("totalHour") : b.getIntValue("expClass"));
        b.put("siteFee", r.p.getOrDefault("siteFee", "0#1"));
        b.put("program", r.p.getOrDefault("program", ""));
        b.put("budget", r.p.containsKey("budget") ? r.f("budget") : c.getFloatValue("lessonPrice") * b.getIntValue("totalHour"));
        b.put("atime", BackendServer.now());
        b.put("state", "wait");
        b.put("goClass", 0);
        b.put("gotime", 0);
        b.put("expStatus", 0);
        s.bids.put(b.getIntValue("id"), b);
        JSONObject o = new JSONObject();
        o.put("id", b.getIntValue("id"));
        return o;
    }

    private Object bidDetail(Req r) {
        JSONObject[] db = dreamBid(r);
        JSONObject b = db[1], c = s.coaches.get(b.getIntValue("coachId"));
        boolean acc = "accepted".equals(b.getString("state"));
        JSONObject bid = new JSONObject(true);
        for (String k : new String[]{"id", "coachId", "goClass", "gotime", "expClass", "totalHour", "expPrice", "program",
                "atime", "expStatus", "dreamId", "siteFee"}) {
            bid.put(k, b.get(k));
        }
        bid.put("status", acc ? 2 : 1);
        JSONObject coach = new JSONObject(true);
        for (String k : new String[]{"id", "name", "lessonPrice", "teachYears", "cTotalNum", "cTotalGrade", "teachSite"}) {
            coach.put(k, c.get(k));
        }
        coach.put("headImage", s.img(c.getString("headImage")));
        coach.put("phone", acc ? c.getString("phone") : "");
        coach.put("budget", b.get("budget"));
        JSONObject o = new JSONObject(true);
        o.put("bid", bid);
        o.put("coach", coach);
        o.put("acceptFlag", acc ? 2 : 1);
        o.put("cash", r.user.getFloatValue("cash"));
        return o;
    }

    /** Accepts the bid when the user's cash covers its lesson prices, moving that sum into the dream. */
    private boolean tryAccept(JSONObject user, JSONObject d, JSONObject b) {
        float cost = cost(b);
        if (user.getFloatValue("cash") < cost) return false;
        user.put("cash", user.getFloatValue("cash") - cost);
        d.put("cash", d.getFloatValue("cash") + cost);
        d.put("status", 3);
        b.put("state", "accepted");
        return true;
    }

    private Object accept(Req r) {
        JSONObject[] db = dreamBid(r);
        if (db[0].getIntValue("status") != 1 || !"wait".equals(db[1].getString("state"))) throw new Fail(3001);
        if (tryAccept(r.user, db[0], db[1])) return null;
        JSONObject order = new JSONObject();
        String prepayid = "wx" + s.hex(14);
        order.put("uid", r.uid());
        order.put("bid", db[1].getIntValue("id"));
        order.put("did", db[0].getIntValue("id"));
        order.put("amount", cost(db[1]) - r.user.getFloatValue("cash"));
        order.put("paid", false);
        s.orders.put(prepayid, order);
        JSONObject pre = new JSONObject(true);
        String nonce = s.hex(16);
        long timestamp = BackendServer.now();
        pre.put("appid", "YOUR_WX_APP_ID");
        pre.put("partnerid", "stub-partner");
        pre.put("prepayid", prepayid);
        pre.put("package", "Sign=WXPay");
        pre.put("noncestr", nonce);
        pre.put("timestamp", timestamp);
        // The sign is an MD5 over only noncestr, prepayid and timestamp plus a salt. WeChat Pay's
        // APP-payment signature instead covers every parameter sent to the client, including
        // appid, partnerid and package. Those parameters are sorted by name and joined with the
        // merchant key before hashing.
        pre.put("sign", BackendServer.md5("noncestr=" + nonce + "&prepayid=" + prepayid + "&timestamp=" + timestamp + BackendServer.SALT));
        throw new Fail(2016, pre);
    }

    private Object payNotify(Req r) {
        JSONObject order = s.orders.get(r.s("prepayid"));
        if (order == null) throw new Fail(3001);
        if (order.getBooleanValue("paid")) return null;
        order.put("paid", true);
        JSONObject user = s.users.get(order.getIntValue("uid"));
        JSONObject d = s.dreams.get(order.getIntValue("did")), b = s.bids.get(order.getIntValue("bid"));
        user.put("cash", user.getFloatValue("cash") + order.getFloatValue("amount"));
        if (d.getIntValue("status") == 1 && "wait".equals(b.getString("state"))) tryAccept(user, d, b);
        return null;
    }

    // ---- coaches ----

    private Object coachDetail(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "name", "lessonPrice", "teachYears", "cTotalNum", "cTotalGrade", "teachSite", "sex",
                "age", "height", "weight", "history", "certified", "goodAt", "teachWay"}) {
            o.put(k, c.get(k));
        }
        o.put("headImage", s.img(c.getString("headImage")));
        o.put("images", s.imgs(c.getJSONArray("images")));
        o.put("certification", s.imgs(c.getJSONArray("certification")));
        JSONArray cases = new JSONArray();
        for (Object x : c.getJSONArray("successCase")) {
            JSONObject sc = (JSONObject) x, out = new JSONObject(true);
            StringBuilder urls = new StringBuilder();
            for (Object u : s.imgs(sc.getJSONArray("images"))) urls.append(urls.length() > 0 ? "|" : "").append(u);
            out.put("images", urls.toString());
            out.put("text", sc.getString("text"));
            out.put("sTime", sc.getString("sTime"));
            cases.add(out);
        }
        o.put("successCase", cases);
        return o;
    }

    private Object reviews(Req r) {
        JSONArray all = coach(r.i("cid")).getJSONArray("reviews");
        int page = r.i("page"), size = r.i("pageSize");
        if (page < 1 || size < 1) throw new Fail(3001);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(all.size() - 1 - i));
        return out;
    }

    // ---- lessons ----

    /** The user's dream in progress with an accepted bid of the coach, or a failure. */
    private JSONObject[] lesson(Req r, int coachId) {
        JSONObject d = currentDream(r.uid());
        JSONObject b = d == null || d.getIntValue("status") != 3 ? null : accepted(d);
        if (b == null || b.getIntValue("coachId") != coachId) throw new Fail(3001);
        return new JSONObject[]{d, b};
    }

    private Object attend(Req r) {
        JSONObject b = lesson(r, r.i("cid"))[1];
        if (b.getIntValue("expStatus") == 1) throw new Fail(2018);
        if (b.getIntValue("goClass") >= b.getIntValue("expClass")) throw new Fail(2017);
        b.put("goClass", b.getIntValue("goClass") + 1);
        b.put("gotime", BackendServer.now());
        b.put("expStatus", 1);
        JSONObject c = s.coaches.get(b.getIntValue("coachId"));
        JSONObject o = new JSONObject(true);
        o.put("coachId", c.getIntValue("id"));
        o.put("name", c.getString("name"));
        o.put("headImage", s.img(c.getString("headImage")));
        o.put("url", s.img(c.getString("headImage")));
        for (String k : new String[]{"goClass", "expClass", "gotime", "expPrice"}) o.put(k, b.get(k));
        return o;
    }

    private Object comment(Req r) {
        JSONObject[] db = lesson(r, r.i("coachId"));
        JSONObject d = db[0], b = db[1];
        int score = r.i("score");
        if (d.getIntValue("id") != r.i("dreamId") || b.getIntValue("expStatus") != 1 || score < 0 || score > 5) {
            throw new Fail(3001);
        }
        JSONObject c = s.coaches.get(b.getIntValue("coachId"));
        JSONObject review = new JSONObject(true);
        review.put("username", r.user.getString("name"));
        review.put("grade", score);
        review.put("comment", r.s("content"));
        review.put("tags", r.s("multi_select"));
        review.put("atime", BackendServer.now());
        c.getJSONArray("reviews").add(review);
        c.put("cTotalGrade", c.getIntValue("cTotalGrade") + score);
        c.put("cTotalNum", c.getIntValue("cTotalNum") + 1);
        float[] prices = prices(b);
        int lesson = b.getIntValue("goClass") - 1;
        float price = lesson < prices.length ? prices[lesson] : 0;
        d.put("cash", Math.max(0f, d.getFloatValue("cash") - price));
        b.put("expStatus", 0);
        return null;
    }
}
