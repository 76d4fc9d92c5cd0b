package com.meldelin.ui;

public interface IUserSignedView {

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
     * 处理签约教练成功
     */
    void handleSuccess();

    /**
     * 处理签约教练失败
     */
    void handleFailed(int errorCode);
}
