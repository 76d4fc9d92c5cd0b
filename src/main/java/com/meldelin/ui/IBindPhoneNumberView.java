/*
 * Contract for a phone-binding screen: getters supply number and user id, loading toggles bracket
 * the request, and success or an error code reports back.
 */
package com.meldelin.ui;

public interface IBindPhoneNumberView {
    /**
     * 手机号
     */
    String getPhoneNumber();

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
     * 处理绑定成功
     */
    void handleBindSuccess();

    /**
     * 处理绑定失败
     */
    void handleBindFailed(int errorCode);
}
