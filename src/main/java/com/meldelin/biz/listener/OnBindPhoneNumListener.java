/*
 * Callbacks for a phone-binding outcome: success, error code, or network failure.
 */
package com.meldelin.biz.listener;

/**
 * 绑定手机号码监听器
 * 
 */
public interface OnBindPhoneNumListener {
    void bindSuccess();

    void bindFailed(int errorCode);

    void bindNetworkError();
}
