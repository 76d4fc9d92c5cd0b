/*
 * Logs a user in from third-party profile data. The openid, nickname, sex, avatar URL and both
 * type codes are signed and posted through HttpUtils. When err is 0, the data string is parsed
 * into a User and passed to loginSuccess. Any other err goes to loginFailed unchanged, a parse
 * exception becomes loginFailed(-1), and transport failures go to networkError.
 */
package com.meldelin.biz;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.meldelin.bean.ResponseData;
import com.meldelin.bean.User;
import com.meldelin.biz.inter.ILoginBiz;
import com.meldelin.biz.listener.OnLoginListener;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginBizImpl implements ILoginBiz {

	private Context context;

	public LoginBizImpl(Context context) {
		this.context = context;
	}

	@Override
	public void login(String openid, String nickname, String sex,
			String headimgurl, int uType, int aType,
			final OnLoginListener loginListener) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("sex", sex);
		params.put("headimgurl", headimgurl);
		params.put("uType", uType + "");
		params.put("aType", aType + "");
		// The sign is computed before it is added, so it covers only the six profile fields. The
		// flag is false here, where the first-page request passes true.
		String sign = StringUtils.getSign(context, params,false);
		params.put("sign", sign);
		HttpUtils.volleyRequest(Request.Method.POST, "https://app.dreamfit.example/user/thirdPartyLogin", params,
				new HttpUtils.ResponseListener() {

					@Override
					public void onSuccess(String result) {
						DebugLog.i(" login response=" + result);
						try {
							ResponseData responseData = JSON.parseObject(
									result, ResponseData.class);
							int code = responseData.getErr();
							if (code == HandleError.CODE_OPERATE_SUCCESS) {
								User user = JSON.parseObject(
										responseData.getData(), User.class);
								loginListener.loginSuccess(user);
								
							}else {
								loginListener.loginFailed(responseData.getErr());
							}
						} catch (Exception e) {
							// Covers a malformed envelope and data that does not parse into a
							// User.
							loginListener.loginFailed(-1);
						}
					}

					@Override
					public void onError(VolleyError error) {
						loginListener.networkError(error);
						DebugLog.i("error message:"+error.getMessage());
					}
				}, "login");
	}

}
