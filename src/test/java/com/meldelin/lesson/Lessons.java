package com.meldelin.lesson;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldelin.AppTest;
import com.zbar.lib.decode.CameraDecoder;

import org.junit.After;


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
        did = newDream(uid, "减脂五公斤", 300, "data:image/jpeg;base64,/9j/4AAQ");
        bid = bid(did, coachId, expPrice);
        acceptPaid(uid, did, bid);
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
