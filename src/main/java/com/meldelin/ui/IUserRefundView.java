package com.meldelin.ui;

public interface IUserRefundView {
    /**
     * 原因 id
     */
    int getReason();

    /**
     * 梦想 id
     */
    int getDreamId();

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
     * 处理退款成功
     */
    void handleRefundSuccess();

    /**
     * 处理退款失败
     */
    void handleRefundFailed(int errorCode);
}
