/*
 * Contract for sending feedback: supplies a feedback type code and message text, toggles loading,
 * and receives success or an error code.
 */
package com.meldelin.ui;

public interface IFeedbackView {
    /**
     * 意见类型
     */
    int getType();

    /**
     * 反馈内容
     */
    String getMessage();

    /**
     * 展示进度条
     */
    void showLoading();

    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 处理反馈成功
     */
    void handleFeedbackSuccess();

    /**
     * 处理反馈失败
     */
    void handleFeedbackFailed(int errorCode);
}
