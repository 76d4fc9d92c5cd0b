/*
 * Callbacks for a check-code request: the returned CheckCode on success, an error code on failure,
 * or the VolleyError on network trouble.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;
import com.meldelin.bean.CheckCode;

/**
 * 获取验证码监听器
 * 
 * 
 */
public interface OnGetCheckCodeListener {
    void getCheckCodeSuccess(CheckCode checkCode);

    void getCheckCodeFailed(int errorCode);

    void networkError(VolleyError error);
}
