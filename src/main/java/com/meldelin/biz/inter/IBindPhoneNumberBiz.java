/*
 * Contract for attaching a phone number to user uid, with the outcome sent to
 * OnBindPhoneNumListener.
 */
package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnBindPhoneNumListener;

/**
 * 绑定电话号码
 *
 */
public interface IBindPhoneNumberBiz {
	public void bindPhoneNumber(int uid,String phoneNumber,OnBindPhoneNumListener bindPhoneNumListener);
}
