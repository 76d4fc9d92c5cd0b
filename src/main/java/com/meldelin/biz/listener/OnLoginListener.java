/*
 * Login callbacks: the logged-in User, a failure code, or the VolleyError from a network failure.
 */
package com.meldelin.biz.listener;

import com.android.volley.VolleyError;
import com.meldelin.bean.User;

/**
 * 登陆监听器
 * 
 * 
 */
public interface OnLoginListener {
    void loginSuccess(User user);

    void loginFailed(int errorCode);

    void networkError(VolleyError error);
}
