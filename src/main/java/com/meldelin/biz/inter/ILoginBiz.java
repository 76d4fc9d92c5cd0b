/*
 * Contract for logging in with third-party profile fields, implemented by LoginBizImpl.
 */
package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnLoginListener;

public interface ILoginBiz {
	
	public void login(String openid, String nickname,
			String sex,String headimgurl, int uType,int aType,OnLoginListener loginListener);
}
