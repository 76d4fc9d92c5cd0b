/*
 * Posts a user id and phone number to the binding endpoint and reports the outcome through an
 * OnBindPhoneNumListener. The request parameters are signed first, then sent through
 * HttpUtils.volleyRequest. The reply is parsed as ResponseData, and its err code picks the success
 * or failure callback.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.ResponseData;
import com.meldelin.biz.inter.IBindPhoneNumberBiz;
import com.meldelin.biz.listener.OnBindPhoneNumListener;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneNumberImpl implements IBindPhoneNumberBiz {

    private Context context;

    public BindPhoneNumberImpl(Context context) {
        this.context = context;
    }

    /**
     * 绑定手机号码
     * @param uid        用户id
     * @param phone      绑定手机号
     */
    @Override
    public void bindPhoneNumber(int uid, String phone, final OnBindPhoneNumListener listener) {

        Map<String, String> params = new HashMap<>();
        // Request parameters are strings, so the int id is concatenated into text.
        params.put("uid", "" + uid);
        params.put("phone", phone);

        // The sign is computed before it is added to the map, so it covers only uid and phone and
        // never its own value.
        String sign = StringUtils.getSign(context, params, true);
        params.put("sign", sign);

        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/bindingPhone",
                params, new HttpUtils.ResponseListener() {
                    @Override
                    public void onSuccess(String responseStr) {

                        // Any exception inside this block, including one thrown by
                        // listener.bindSuccess, is reported as bindFailed(-1). So one reply can
                        // trigger both callbacks.
                        try {
                            ResponseData data = JSON.parseObject(responseStr, ResponseData.class);
                            // Only the CODE_OPERATE_SUCCESS value counts as success. Every other
                            // err code is handed to bindFailed unchanged.
                            if(data.getErr() == HandleError.CODE_OPERATE_SUCCESS) {
                                listener.bindSuccess();
                            } else {
                                listener.bindFailed(data.getErr());
                            }
                        } catch (Exception e) {
                            // JSON数据解析失败
                            listener.bindFailed(-1);
                        }
                    }

                    @Override
                    public void onError(VolleyError err) {
                        // Transport failures use a separate callback that carries no error code.
                        listener.bindNetworkError();
                    }
                }, "bindPhoneNum");
    }
}
