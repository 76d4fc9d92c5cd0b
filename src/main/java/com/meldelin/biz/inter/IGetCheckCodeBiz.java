/*
 * Contract for requesting a check code for a phone number and type.
 */
package com.meldelin.biz.inter;

import com.meldelin.biz.listener.OnGetCheckCodeListener;

public interface IGetCheckCodeBiz {

	public void getCheckCode(String phoneNumber,int type,OnGetCheckCodeListener listener);
}
