package com.meldelin.ui;

public interface IGetBidDetailView {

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
     * 处理获取投标详情成功
     */
    void handleBidSuccess(Object object);

    /**
     * 处理获取投标详情失败
     */
    void handleFailed(int errorCode);
}
