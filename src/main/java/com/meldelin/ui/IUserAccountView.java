/*
 * Contract for an account-and-password request: getters supply the credentials, loading toggles
 * bracket it, and the result comes as an untyped Object or an error code.
 */
package com.meldelin.ui;

public interface IUserAccountView {

    /**
     * 获取账号
     */
    String getAccount();

    /**
     * 获取密码
     */
    String getPassword();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理请求成功
     */
    void handleSuccess(Object object);

    /**
     * 处理请求失败
     */
    void handleFailed(int errorCode);
}
