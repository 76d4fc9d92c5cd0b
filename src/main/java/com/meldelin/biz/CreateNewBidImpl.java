/*
 * Creates a new bid for uid: text and numeric fields are signed with getSign(..., true), the
 * images are serialized to a JSON array string, and everything is posted to dream/add. The result
 * reaches an OnCreateBidListener. The success code calls onCreateSuccess, other codes call
 * onCreateFailed with the server's err, a parse failure or an exception from the callback gives
 * onCreateFailed(-1), and Volley failures go to onNetWorkError.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.ResponseData;
import com.meldelin.biz.inter.ICreateNewBidBiz;
import com.meldelin.biz.listener.OnCreateBidListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CreateNewBidImpl implements ICreateNewBidBiz{
    private Context context;

    public CreateNewBidImpl(Context context) {
        this.context = context;
    }

    @Override
    public void createNewBid(int uid, String target, int tType, float budget, String coachReq, String teachSite, String otherReq,String[] images, float weight, float height, final OnCreateBidListener listener) {
        Map<String, String> params=new HashMap<>();
        params.put("uid", uid+"");
        params.put("target",target);
        params.put("tType",tType+"");
        params.put("budget",budget+"");
        params.put("coachReq",coachReq);
        params.put("teachSite",teachSite);
        params.put("otherReq",otherReq);
        params.put("weight", weight + "");
        params.put("height", height + "");
        // The signature is built from the nine fields in the map at this point, before images and
        // sign are added.
        String sign= StringUtils.getSign(context,params,true);

        // images are added after signing, so they are not part of the signature
        params.put("images", JSONArray.toJSON(images).toString());
        params.put("sign",sign);
        HttpUtils.volleyRequest(Request.Method.POST, "https://app.fitness.example/dream/add", params, new HttpUtils.ResponseListener(){
            @Override
            public void onSuccess(String response) {
                DebugLog.i("response= "+response);
                // A null response body skips every callback, so in that case the listener is never
                // told anything.
                if(response!=null){
                    try {
                        ResponseData responseData= JSON.parseObject(response,ResponseData.class);
                        if (responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS){
                            listener.onCreateSuccess();
                        }else{
                            listener.onCreateFailed(responseData.getErr());
                        }
                    }catch(Exception e){
                        // -1 also covers an exception thrown from the listener's onCreateSuccess,
                        // which runs inside this try.
                        listener.onCreateFailed(-1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onNetWorkError(error);
            }
        }, "createBid");
    }
}
