/*
 * Contract for a request keyed only by user id, reporting an untyped Object result or an error
 * code.
 */
package com.meldelin.ui;

public interface IUserIndexView {

    /**
     * 用户 id
     */
    int getUid();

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
