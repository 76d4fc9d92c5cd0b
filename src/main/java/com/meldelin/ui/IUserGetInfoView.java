/*
 * Contract for fetching user information by user id and account type; the success callback takes
 * no argument and failure takes an error code.
 */
package com.meldelin.ui;

public interface IUserGetInfoView {

    /**
     * 用户 id
     */
    int getUid();

    /**
     *  用户账号类型
     */
    int getUserType();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理获取用户信息成功
     */
    void handleSuccess();

    /**
     * 处理获取用户信息失败
     */
    void handleFailed(int errorCode);
}
