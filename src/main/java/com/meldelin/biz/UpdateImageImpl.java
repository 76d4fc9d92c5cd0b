/*
 * Posts an image-update request to a URL and parameter map supplied by the caller, then reports
 * the outcome to an OnUpdateImageListener. The reply envelope is checked for err 0. Its data is
 * parsed into an UpdateImageResult, and the file name is logged.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.ResponseData;
import com.meldelin.bean.UpdateImageResult;
import com.meldelin.biz.inter.IUpdateImageBiz;
import com.meldelin.biz.listener.OnUpdateImageListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;

import java.util.Map;

public class UpdateImageImpl implements IUpdateImageBiz {
	private Context context;

	public UpdateImageImpl(Context context) {
		this.context = context;
	}	
	@Override
	public void updateImage(String url, Map<String, String> params,
			final OnUpdateImageListener listener) {
		HttpUtils.volleyRequest(Request.Method.POST, url,
				params, new HttpUtils.ResponseListener() {
					
					@Override
					public void onSuccess(String result) {
						DebugLog.i(" login response=" + result);
						try {
							ResponseData responseData = JSON.parseObject(
									result, ResponseData.class);
							int code = responseData.getErr();
							if(code==HandleError.CODE_OPERATE_SUCCESS){
								try {
									UpdateImageResult updateImageResult = JSON.parseObject(responseData.getData(), UpdateImageResult.class);
									DebugLog.i("updateImageResult="+responseData.getData()+"\n"+"file"
											+ "Name= "+updateImageResult.getFile_name());
									listener.updateSuccess(updateImageResult);
								} catch (Exception e) {
									// If the data is missing or is not an UpdateImageResult,
									// success is still reported with null, so the listener has to
									// handle a null result.
									listener.updateSuccess(null);
								}
								
							}else {
								listener.updateFailed(responseData.getErr());
							}
						} catch (Exception e) {
							// Envelope parse failures report -1, the same code used by
							// LoginBizImpl and NetworkImpl.
							listener.updateFailed(-1);
						}
					}
					
					@Override
					public void onError(VolleyError error) {
						listener.networkError(error);
					}
				}, "update_image");
	}
}
