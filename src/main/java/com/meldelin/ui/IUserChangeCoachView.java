package com.meldelin.ui;

public interface IUserChangeCoachView {
    /**
     * 梦想 id
     */
    int getDreamId();

    /**
     * 投标id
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
     * 处理更换教练成功
     */
    void handleChangeCoachSuccess();

    /**
     * 处理更换教练失败
     */
    void handleChangeCoachFailed(int errorCode);
}
