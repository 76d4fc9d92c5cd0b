/*
 * Generic request path that sends any method, URL and parameter map through HttpUtils and maps the
 * reply onto OnMyListener. No signature or other field is added, so the map goes out exactly as
 * the caller built it.
 */
package com.meldelin.biz;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.meldelin.bean.AccountResult;
import com.meldelin.bean.ResponseData;
import com.meldelin.biz.inter.INetworkBiz;
import com.meldelin.biz.listener.OnMyListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;

import java.util.Map;

public class NetworkImpl implements INetworkBiz {

	@Override
	public void doNetwork(int method, String url, Map<String, String> map,
			final OnMyListener listener) {
		HttpUtils.volleyRequest(method,url, map, new HttpUtils.ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				
				DebugLog.i("网络返回："+response);
				try {
					ResponseData responseData = JSON.parseObject(response, ResponseData.class);
					if(responseData.getErr() == HandleError.CODE_OPERATE_SUCCESS){
						try {
							AccountResult accountResult = JSON.parseObject(responseData.getData(), AccountResult.class);
							listener.operateSuccess(accountResult);
						} catch (Exception e) {
							// An err-0 reply whose data does not parse as AccountResult still
							// counts as success and is delivered as null, so listeners must accept
							// a null result.
							listener.operateSuccess(null);
						}						
					}else {
						listener.operateFailed(responseData.getErr());
					}
				} catch (Exception e) {
					// Envelope parse failures report -1.
					listener.operateFailed(-1);
				}
			
			}
			
			@Override
			public void onError(VolleyError error) {
				listener.networkError(error);
			}
		}, null);
	}
}
