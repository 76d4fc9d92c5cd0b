/*
 * Contract for login: the view hands over a User bean, shows and hides its own login progress, and
 * receives the logged-in User or an error code.
 */
package com.meldelin.ui;

import com.meldelin.bean.User;

public interface IUserLoginView {

    /**
     * 用户对象
     */
    User getUserBean();

    /**
     * 显示登入进度条
     */
    void showLoginLoading();

    /**
     * 隐藏登入进度条
     */
    void hideLoginLoading();

    /**
     * 处理登入成功
     */
    void handleLoginSuccess(User user);

    /**
     * 处理登入失败
     */
    void handleLoginFailed(int errorCode);
}
