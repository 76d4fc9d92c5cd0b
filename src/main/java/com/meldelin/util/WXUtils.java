/*
 * Drives WeChat sign-in and payment through the WeChat SDK, and turns a sign-in code into a User
 * with two chained HTTP calls. sendAuth and payment only hand a request to the WeChat app, and
 * their answers arrive in other activities. getAccessToken exchanges the code for an access token
 * and openid, then getUserInfo fetches the profile with them. A network error, an unparsable reply
 * or a missing field at either step ends in getUserFailed, and only a profile carrying an openid
 * reaches getUserSuccess.
 */
package com.meldelin.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.User;
import com.meldelin.biz.listener.OnGetUserFromWxListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUtils {
    /**
     * Used for every API instance, the pay request and the token request URL.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Sent only in the token request URL, together with the code.
     */
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";

    /**
     * Asks WeChat to sign the user in; the answer comes to wxapi.WXEntryActivity.
     */
    public static void sendAuth(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for profile access, which the later userinfo call relies on.
        req.scope = "snsapi_userinfo";
        // The state string comes back with the answer, which lets the receiving activity match it
        // to this request.
        req.state = "meldelin_wx_login";
        WXAPIFactory.createWXAPI(context, APP_ID).sendReq(req);
    }

    /**
     * Pays the prepaid order in the intent's extras (prepayid, noncestr, timestamp, sign); the
     * answer comes to wxapi.WXPayEntryActivity.
     */
    public static void payment(Context context, Intent intent) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = intent.getStringExtra("prepayid");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = intent.getStringExtra("noncestr");
        // The timestamp is read as an int extra and sent as text; when the extra is missing it
        // becomes "0".
        req.timeStamp = String.valueOf(intent.getIntExtra("timestamp", 0));
        req.sign = intent.getStringExtra("sign");
        // A new API object is created for each request, always under APP_ID.
        WXAPIFactory.createWXAPI(context, APP_ID).sendReq(req);
    }

    /**
     * Trades the sign-in code for an access token, then reads the user's WeChat profile.
     */
    public static void getAccessToken(String code, final OnGetUserFromWxListener listener) {
        // The code is appended without URL encoding, so it must already be URL-safe.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret="
                + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        // A GET with null params sends no body; the null tag leaves the request with no tag for
        // cancelAll to match.
        HttpUtils.volleyRequest(Request.Method.GET, url, null, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                DebugLog.i(response);
                String accessToken;
                String openid;
                // A reply that is not a JSON object and a reply lacking either field both end with
                // nulls here, and so in getUserFailed.
                try {
                    JSONObject token = JSON.parseObject(response);
                    accessToken = token.getString("access_token");
                    openid = token.getString("openid");
                } catch (Exception e) {
                    accessToken = null;
                    openid = null;
                }
                if (accessToken == null || openid == null) {
                    listener.getUserFailed();
                    return;
                }
                // The second request is chained from this callback and reports to the same
                // listener.
                getUserInfo(accessToken, openid, listener);
            }

            @Override
            public void onError(VolleyError error) {
                listener.getUserFailed();
            }
        }, null);
    }

    private static void getUserInfo(String accessToken, String openid, final OnGetUserFromWxListener listener) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        HttpUtils.volleyRequest(Request.Method.GET, url, null, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                DebugLog.i(response);
                // user stays null unless the reply has an openid; the other fields may still be
                // null.
                User user = null;
                try {
                    JSONObject info = JSON.parseObject(response);
                    if (info.getString("openid") != null) {
                        user = new User();
                        user.setOpenid(info.getString("openid"));
                        user.setNickname(info.getString("nickname"));
                        // sex is read as text whatever its JSON type, so a number arrives as its
                        // digits.
                        user.setSex(info.getString("sex"));
                        user.setHeadimgurl(info.getString("headimgurl"));
                    }
                } catch (Exception e) {
                    user = null;
                }
                // Each reply ends in exactly one of the two listener callbacks.
                if (user == null) {
                    listener.getUserFailed();
                } else {
                    listener.getUserSuccess(user);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.getUserFailed();
            }
        }, null);
    }
}
