/*
 * Contract for requesting a verification code by phone number and request type; it has no loading
 * hooks and reports a CheckCode or an error code.
 */
package com.meldelin.ui;

import com.meldelin.bean.CheckCode;

public interface IGetCheckCodeView {

    /**
     * 手机号码
     */
    String getPhoneNum();

    /**
     * 获取验证码类型
     */
    int getType();

    /**
     * 处理请求成功
     */
    void handleCheckCodeSuccess(CheckCode checkCode);

    /**
     * 处理请求失败
     */
    void handleCheckCodeFailed(int errorCode);
}
