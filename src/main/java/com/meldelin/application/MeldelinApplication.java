/*
 * Application subclass that, once per process start, builds the shared Volley request queue,
 * starts the JPush and Baidu map SDKs, and registers the app id with WeChat. Other code reaches
 * the queue through the static getter.
 */
package com.meldelin.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.meldelin.util.HttpUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MeldelinApplication extends Application {

    private IWXAPI iwxapi;
    private String app_id = "YOUR_WECHAT_APP_ID";

    /**
     * Static so getVolleyQueue works without a Context. It stays null until onCreate has run.
     */
    private static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();

        // HurlStack passes every request URL through HttpUtils.rewriteUrl before it opens the
        // connection.
        queue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(HttpUtils::rewriteUrl));

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        SDKInitializer.initialize(this);

        this.regToWX();


    }

    /**
     * 全局Volley请求队列
     */
    public static RequestQueue getVolleyQueue() {
        return queue;
    }


    /**
     * 向微信平台注册到微信的应用id
     */
    private void regToWX() {
        iwxapi = WXAPIFactory.createWXAPI(this, app_id, true);
        iwxapi.registerApp(app_id);
    }
}
