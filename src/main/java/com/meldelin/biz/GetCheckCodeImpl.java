/*
 * Requests a check code for a phone number. The phone and a numeric type are signed with
 * getSign(..., false) and posted to user/getCaptcha. On the success code, the data field is parsed
 * into CheckCode and passed to getCheckCodeSuccess. Other codes go to getCheckCodeFailed, parse
 * errors give -1, and transport errors go to networkError.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.CheckCode;
import com.meldelin.bean.ResponseData;
import com.meldelin.biz.inter.IGetCheckCodeBiz;
import com.meldelin.biz.listener.OnGetCheckCodeListener;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GetCheckCodeImpl implements IGetCheckCodeBiz{
    private Context context;

    public GetCheckCodeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getCheckCode(String phoneNum,int type, final OnGetCheckCodeListener listener) {
        Map<String, String> params=new HashMap<>();
        // The phone number goes in as given, without conversion.
        params.put("phone", phoneNum);
        params.put("type",type+"");
        String sign= StringUtils.getSign(context,params,false);
        params.put("sign",sign);

        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/user/getCaptcha", params, new HttpUtils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // If this parse yields no ResponseData, getErr throws and the catch reports -1
                    // to getCheckCodeFailed.
                    ResponseData responseData= JSON.parseObject(response,ResponseData.class);
                    if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS){
                        CheckCode checkCode= JSON.parseObject(responseData.getData(),CheckCode.class);
                        listener.getCheckCodeSuccess(checkCode);
                    }else{
                        listener.getCheckCodeFailed(responseData.getErr());
                    }
                }catch(Exception e){
                    listener.getCheckCodeFailed(-1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.networkError(error);
            }
        }, "getCheckCode");
    }
}
