package com.meldelin.ui;

public interface IUserAcceptBidView {

    /**
     * 梦想 id
     */
    int getDreamId();

    /**
     * 投标 id
     */
    int getBidId();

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
     * 处理接受投标成功
     */
    void handleAcceptSuccess(Object object);

    /**
     * 处理接受投标失败
     */
    void handleFailed(int errorCode);
}
