package com.meldelin.ui;

public interface IUserIgnoreBidView {
    /**
     * 投标 id
     */
    int getBidId();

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
     * 处理忽略投标成功
     */
    void handleIgnoreSuccess();

    /**
     * 处理忽略投标失败
     */
    void handleFailed(int errorCode);
}
