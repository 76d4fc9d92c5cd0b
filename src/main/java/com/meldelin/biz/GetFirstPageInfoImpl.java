/*
 * Requests the first-page data for a user by signing uid, uType and aType, posting them through
 * HttpUtils and parsing the reply in stages. The ResponseData envelope is checked for err 0. Its
 * data string is then parsed into a FirstPageDreamInfo. That object's own dreamInfo string is
 * parsed again into a DreamInfo and attached with setDreamInfoData. Results go to the listener as
 * success, failed with a code, or networkError.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.DreamInfo;
import com.meldelin.bean.FirstPageDreamInfo;
import com.meldelin.bean.ResponseData;
import com.meldelin.biz.inter.IGetFirstPageInfoBiz;
import com.meldelin.biz.listener.OnGetFirstPageInfoListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class GetFirstPageInfoImpl implements IGetFirstPageInfoBiz {

	/**
	 * Only read to compute the request signature.
	 */
	private Context context;

	public GetFirstPageInfoImpl(Context context) {
		this.context=context;
	}
	@Override
	public void getFirstPageInfo(int uid,int uType, int aType,
			final OnGetFirstPageInfoListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("uType", uType + "");
		params.put("aType", aType + "");
		// The sign is computed over the three fields before it is put into the map, so it does not
		// cover itself.
		String sign = StringUtils.getSign(context, params, true);
		params.put("sign", sign);
		
		HttpUtils.volleyRequest(Request.Method.POST, "https://app.dreamfit.example/dream/dreaminfo", params,
				new HttpUtils.ResponseListener() {
				
					@Override
					public void onSuccess(String response) {
						ResponseData responseData = null;
						try {
							responseData = JSON.parseObject(response,
									ResponseData.class);
							int err = responseData.getErr();
							if(err==HandleError.CODE_OPERATE_SUCCESS){
								DebugLog.i("first page info= "+responseData.getData());
							}else{
								// A non-zero err, such as 2001, is passed to the listener
								// unchanged.
								listener.getFirstPageInfoFailed(responseData.getErr());
								return;
							}
						} catch (Exception e) {
							// Any failure to parse the envelope or read err reports -2.
							listener.getFirstPageInfoFailed(-2);
							
							return;
						}	
						try {
							FirstPageDreamInfo dreamInfo = JSON.parseObject(responseData.getData(), FirstPageDreamInfo.class);
							DebugLog.i("dreamInfo status= "+dreamInfo.getStatus());
							// A missing count makes getBidNum throw, which lands in the outer
							// catch and reports -2 instead of success.
							DebugLog.i("dreamInfo count= "+dreamInfo.getCount().getBidNum());
							DebugLog.i("dreamInfo dreamInfo= "+dreamInfo.getDreamInfo());
							
							try {								
								// dreamInfo holds a JSON string rather than a nested object, so it
								// needs its own parse into DreamInfo.
								DreamInfo dreamData = JSON.parseObject(dreamInfo.getDreamInfo(), DreamInfo.class);
								DebugLog.i("getDreamInfo()");
								dreamInfo.setDreamInfoData(dreamData);
								DebugLog.i("setDreamInfoData");								
							} catch (Exception e) {
								// the nested dream info is optional; deliver the page info without it
							}
							listener.getFirstPageInfoSuccess(dreamInfo);
						} catch (Exception e) {
							listener.getFirstPageInfoFailed(-2);
						}
					}
					

					@Override
					public void onError(VolleyError error) {
						listener.networkError(error);
					}
				}, "getInfo");
	}
}
