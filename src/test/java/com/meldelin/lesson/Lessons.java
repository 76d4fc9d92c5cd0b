package com.meldelin.lesson;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldelin.AppTest;
import com.zbar.lib.decode.CameraDecoder;

import org.junit.After;

import java.net.URLEncoder;

/** Setup shared by the lesson tests: a fresh user whose dream has a coach's bid accepted and paid. */
public abstract class Lessons extends AppTest {
    protected int uid, did, bid;

    @After
    public void takeFrameAway() {
        CameraDecoder.showFrame(null);
    }

    /** Signs in a fresh user, posts a dream, lets the coach bid and accepts it, paid through the pay notice. */
    protected void acceptedBid(int coachId, String expPrice) throws Exception {
        uid = signIn(newPhone(), "123456");
        // fileData and images go in the query: the app puts them after the sign, so they are not signed
        String image = call("dream/uploaded?fileData=" + URLEncoder.encode("data:image/jpeg;base64,/9j/4AAQ", "UTF-8"),
                true, "uid", uid).getJSONObject("data").getString("file_name");
        call("dream/add?images=" + URLEncoder.encode("[\"" + image + "\"]", "UTF-8"), true, "uid", uid,
                "target", "减脂五公斤", "tType", 1, "budget", 300.0f, "coachReq", "", "teachSite", "", "otherReq", "",
                "weight", 60.0f, "height", 170.0f);
        JSONObject info = call("dream/dreaminfo", true, "uid", uid, "uType", 1, "aType", 1).getJSONObject("data");
        did = JSON.parseObject(info.getString("dreamInfo")).getIntValue("id");
        bid = call("coach/bid", false, "coachId", coachId, "did", did, "expPrice", expPrice).getJSONObject("data").getIntValue("id");
        JSONObject accept = call("bid/accept", true, "uid", uid, "bid", bid, "did", did);
        call("pay/notify", false, "prepayid", accept.getJSONObject("data").getString("prepayid"));
    }

    /** The bid as bid/detail shows it to its user. */
    protected JSONObject bid() throws Exception {
        return call("bid/detail", true, "uid", uid, "bid", bid, "did", did).getJSONObject("data").getJSONObject("bid");
    }

    protected float dreamCash() throws Exception {
        return call("dream/detail", true, "uid", uid, "did", did).getJSONObject("data").getFloatValue("cash");
    }

    /** A QR code picture of the text, as a coach would show it. */
    protected static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return b;
    }
}
