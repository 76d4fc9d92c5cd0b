/*
 * Contract for updating a profile from a whole User object, with loading toggles and success or
 * error-code callbacks.
 */
package com.meldelin.ui;

import com.meldelin.bean.User;

public interface IEditUserInfoView {
    /**
     * 用户
     */
    User getUserBean();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理更新信息成功
     */
    void handleSuccess();

    /**
     * 处理更新信息失败
     */
    void handleFailed(int errorCode);
}
