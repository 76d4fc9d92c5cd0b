package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnGetFirstPageInfoListener;

public interface IGetFirstPageInfoBiz {

	/**
	 * 获取首页信息
	 * 
	 * @param uid
	 * @param uType
	 * @param aType
	 * @param getFirstPageInfoListener
	 */
	public void getFirstPageInfo(int uid,int uType, int aType, OnGetFirstPageInfoListener getFirstPageInfoListener);
}
